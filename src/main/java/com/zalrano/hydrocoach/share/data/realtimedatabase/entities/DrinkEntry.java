package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.units.GoalUnitConverter;
import app.units.UnitType;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;

/**
 * One drink of the diary, stored under users/<uid>/drnk/<day key>/<id>; the id is the node key
 * and is not stored. Amounts are in nanoliters (1 ml = 1,000,000), the intake time in millis.
 * An entry taken over from a partner service names that partner (fromPartnerConnection) and keeps
 * the partner's value (partnerConnectionResult); sending it to partners is tracked per partner id
 * under "conSnd".
 */
public class DrinkEntry
{
    private String id;
    private String title;
    private Long amount;
    private Integer color;
    private Integer cupThemeId;
    private Integer cupTypeId;
    private Long maxAmountUs;
    private Long maxAmountMetro;
    private Integer hydrationFactor;
    private Long intakeDateTime;
    private String fromPartnerConnection;
    private Drink partnerConnectionResult;
    private HashMap<String, PartnerSendState> partnerConnectionSendStates;

    public DrinkEntry()
    {
    }

    public DrinkEntry( String title, long amount, int color, int cupThemeId, int cupTypeId,
                       long maxAmountUs, long maxAmountMetro, int hydrationFactor, long intakeDateTime )
    {
        this.title = title;
        this.amount = amount;
        this.color = color;
        this.cupThemeId = cupThemeId;
        this.cupTypeId = cupTypeId;
        this.maxAmountUs = maxAmountUs;
        this.maxAmountMetro = maxAmountMetro;
        this.hydrationFactor = hydrationFactor;
        this.intakeDateTime = intakeDateTime;
    }

    @Exclude
    public String getId()
    {
        return id;
    }

    @Exclude
    public void setId( String id )
    {
        this.id = id;
    }

    public DrinkEntry withId( String id )
    {
        this.id = id;
        return this;
    }

    /** Takes over the cup's title, amount, look and hydration factor. */
    public DrinkEntry withCupSize( CupSize cupSize )
    {
        this.title = cupSize.getTitle();
        this.amount = cupSize.getAmount();
        this.color = cupSize.getColor();
        this.cupThemeId = cupSize.getCupThemeId();
        this.cupTypeId = cupSize.getCupTypeId();
        this.maxAmountUs = cupSize.getMaxAmountUs();
        this.maxAmountMetro = cupSize.getMaxAmountMetro();
        this.hydrationFactor = cupSize.getHydrationFactor();
        return this;
    }

    public DrinkEntry withIntakeDateTime( long intakeDateTime )
    {
        this.intakeDateTime = intakeDateTime;
        return this;
    }

    /** A copy of the drink itself, without id, partner origin, partner value and send states. */
    public DrinkEntry copyWithoutPartnerAndId()
    {
        DrinkEntry copy = new DrinkEntry();
        copy.title = title;
        copy.amount = amount;
        copy.color = color;
        copy.cupThemeId = cupThemeId;
        copy.cupTypeId = cupTypeId;
        copy.maxAmountUs = maxAmountUs;
        copy.maxAmountMetro = maxAmountMetro;
        copy.hydrationFactor = hydrationFactor;
        copy.intakeDateTime = intakeDateTime;
        return copy;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public Long getAmount()
    {
        return amount;
    }

    public void setAmount( Long amount )
    {
        this.amount = amount;
    }

    public Integer getColor()
    {
        return color;
    }

    public void setColor( Integer color )
    {
        this.color = color;
    }

    public Integer getCupThemeId()
    {
        return cupThemeId;
    }

    public void setCupThemeId( Integer cupThemeId )
    {
        this.cupThemeId = cupThemeId;
    }

    public Integer getCupTypeId()
    {
        return cupTypeId;
    }

    public void setCupTypeId( Integer cupTypeId )
    {
        this.cupTypeId = cupTypeId;
    }

    public Long getMaxAmountUs()
    {
        return maxAmountUs;
    }

    public void setMaxAmountUs( Long maxAmountUs )
    {
        this.maxAmountUs = maxAmountUs;
    }

    public Long getMaxAmountMetro()
    {
        return maxAmountMetro;
    }

    public void setMaxAmountMetro( Long maxAmountMetro )
    {
        this.maxAmountMetro = maxAmountMetro;
    }

    /** Percentage of the amount that counts as water. */
    public Integer getHydrationFactor()
    {
        return hydrationFactor;
    }

    public void setHydrationFactor( Integer hydrationFactor )
    {
        this.hydrationFactor = hydrationFactor;
    }

    public Long getIntakeDateTime()
    {
        return intakeDateTime;
    }

    public void setIntakeDateTime( Long intakeDateTime )
    {
        this.intakeDateTime = intakeDateTime;
    }

    /** Unique id of the partner service the entry was taken over from, else null. */
    public String getFromPartnerConnection()
    {
        return fromPartnerConnection;
    }

    public void setFromPartnerConnection( String fromPartnerConnection )
    {
        this.fromPartnerConnection = fromPartnerConnection;
    }

    public Drink getPartnerConnectionResult()
    {
        return partnerConnectionResult;
    }

    public void setPartnerConnectionResult( Drink partnerConnectionResult )
    {
        this.partnerConnectionResult = partnerConnectionResult;
    }

    @PropertyName( "conSnd" )
    public HashMap<String, PartnerSendState> getPartnerConnectionSendState()
    {
        return partnerConnectionSendStates;
    }

    @PropertyName( "conSnd" )
    public void setPartnerConnectionSendState( HashMap<String, PartnerSendState> partnerConnectionSendStates )
    {
        this.partnerConnectionSendStates = partnerConnectionSendStates;
    }

    /** The send state for one partner, or null. */
    public PartnerSendState getPartnerConnectionSendState( String partnerConnectionId )
    {
        if ( partnerConnectionSendStates == null || partnerConnectionId == null )
        {
            return null;
        }
        PartnerSendState sendState = partnerConnectionSendStates.get( partnerConnectionId );
        if ( sendState != null && sendState.partnerConnectionId == null )
        {
            sendState.partnerConnectionId = partnerConnectionId;
        }
        return sendState;
    }

    /** Stores the send state under its partner's id, replacing an older one. */
    public void putPartnerConnectionSendState( PartnerSendState sendState )
    {
        if ( partnerConnectionSendStates == null )
        {
            partnerConnectionSendStates = new HashMap<>();
        }
        partnerConnectionSendStates.put( sendState.partnerConnectionId, sendState );
    }

    /** The partner's id of this entry as recorded by sending it there, else null. */
    public String getPartnerEntryIdFromSendState( String partnerConnectionId )
    {
        PartnerSendState sendState = getPartnerConnectionSendState( partnerConnectionId );
        return sendState == null ? null : sendState.getEntryId();
    }

    /**
     * The partner's id of this entry: for an entry taken over from that partner the id of the
     * partner's value, otherwise the id recorded when it was sent there.
     */
    public String getPartnerEntryId( String partnerConnectionId )
    {
        if ( partnerConnectionId != null && partnerConnectionId.equals( fromPartnerConnection )
                && partnerConnectionResult != null )
        {
            return partnerConnectionResult.getId();
        }
        return getPartnerEntryIdFromSendState( partnerConnectionId );
    }

    public static int getHydrationFactorSafely( DrinkEntry entry )
    {
        if ( entry == null || entry.hydrationFactor == null )
        {
            return CupSize.DEFAULT_HYDRATION_FACTOR;
        }
        return entry.hydrationFactor;
    }

    public static int getColorSafely( DrinkEntry entry )
    {
        if ( entry == null || entry.color == null )
        {
            return CupSize.DEFAULT_COLOR;
        }
        return entry.color;
    }

    public static int getCupThemeIdSafely( DrinkEntry entry )
    {
        if ( entry == null || entry.cupThemeId == null )
        {
            return CupSize.DEFAULT_CUP_THEME_ID;
        }
        return entry.cupThemeId;
    }

    public static long getIntakeTimeSafely( DrinkEntry entry, long fallback )
    {
        if ( entry == null || entry.intakeDateTime == null )
        {
            return fallback;
        }
        return entry.intakeDateTime;
    }

    // Amounts do not depend on the unit; the unit picks the defaults and the cup's scale.

    public static Long getAmountOrNull( DrinkEntry entry, UnitType unit )
    {
        return entry == null ? null : entry.amount;
    }

    public static long getAmountOrFallback( DrinkEntry entry, UnitType unit, long fallback )
    {
        return entry == null || entry.amount == null ? fallback : entry.amount;
    }

    /**
     * The amount as it counts for the day: scaled by the hydration factor (percent).
     */
    public static long getAmountWithFactorOrFallback( DrinkEntry entry, UnitType unit, long fallback )
    {
        if ( entry == null || entry.amount == null )
        {
            return fallback;
        }
        int factor = getHydrationFactorSafely( entry );
        return factor == 100 ? entry.amount : Math.round( entry.amount * factor / 100.0 );
    }

    public static long getAmountOrDefault( DrinkEntry entry, UnitType unit )
    {
        return getAmountOrFallback( entry, unit, GoalUnitConverter.getDefaultCupAmount( unit ) );
    }

    public static long getMaxAmountSafely( DrinkEntry entry, UnitType unit )
    {
        Long max = entry == null ? null : unit == UnitType.US ? entry.maxAmountUs : entry.maxAmountMetro;
        return max != null && max > 0 ? max : GoalUnitConverter.getDefaultCupAmount( unit );
    }

    public static int getCupTypeIdSafely( DrinkEntry entry, UnitType unit )
    {
        return entry != null && entry.cupTypeId != null && entry.cupTypeId >= 0 ? entry.cupTypeId : CupSize.DEFAULT_CUP_TYPE_ID;
    }

    /**
     * An entry for a partner's drink that has no entry here yet.
     */
    public static DrinkEntry getDefault( UnitType unit, Long value )
    {
        DrinkEntry entry = new DrinkEntry();
        entry.amount = value;
        entry.hydrationFactor = CupSize.DEFAULT_HYDRATION_FACTOR;
        entry.color = CupSize.DEFAULT_COLOR;
        entry.cupThemeId = CupSize.DEFAULT_CUP_THEME_ID;
        entry.cupTypeId = CupSize.DEFAULT_CUP_TYPE_ID;
        return entry;
    }
}
