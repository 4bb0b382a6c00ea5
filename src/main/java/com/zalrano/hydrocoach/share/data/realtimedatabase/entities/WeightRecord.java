package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.PropertyName;

import java.util.HashMap;

/**
 * The user's weight in grams from a day on, stored under users/<uid>/wgt/<day key>; the day is
 * the node key and is not stored. millisOfDay is the time of day it was entered. A weight taken
 * over from a partner service names that partner and keeps its value; sending it to partners is
 * tracked per partner id under "conSnd".
 */
public class WeightRecord
{
    private Long day;
    private Integer gram;
    private Integer millisOfDay;
    private String fromPartnerConnection;
    private Drink partnerConnectionResult;
    private HashMap<String, PartnerSendState> partnerConnectionSendStates;

    public WeightRecord()
    {
    }

    public WeightRecord( Long day, Integer gram, Integer millisOfDay )
    {
        this.day = day;
        this.gram = gram;
        this.millisOfDay = millisOfDay;
    }

    /** Millis of the day from which this weight applies. */
    @Exclude
    public Long getDay()
    {
        return day;
    }

    @Exclude
    public void setDay( Long day )
    {
        this.day = day;
    }

    public Integer getGram()
    {
        return gram;
    }

    public void setGram( Integer gram )
    {
        this.gram = gram;
    }

    public Integer getMillisOfDay()
    {
        return millisOfDay;
    }

    public void setMillisOfDay( Integer millisOfDay )
    {
        this.millisOfDay = millisOfDay;
    }

    /** Unique id of the partner service the weight was taken over from, else null. */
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
    public HashMap<String, PartnerSendState> getPartnerConnectionSendStates()
    {
        return partnerConnectionSendStates;
    }

    @PropertyName( "conSnd" )
    public void setPartnerConnectionSendStates( HashMap<String, PartnerSendState> partnerConnectionSendStates )
    {
        this.partnerConnectionSendStates = partnerConnectionSendStates;
    }

    /** The send state for one partner, or null. */
    public PartnerSendState getPartnerConnectionSendStates( String partnerConnectionId )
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
    public void putPartnerConnectionSendStates( PartnerSendState sendState )
    {
        if ( partnerConnectionSendStates == null )
        {
            partnerConnectionSendStates = new HashMap<>();
        }
        partnerConnectionSendStates.put( sendState.partnerConnectionId, sendState );
    }

    /**
     * The partner's id of this weight: for a weight taken over from that partner the id of the
     * partner's value, otherwise the id recorded when it was sent there.
     */
    public String getPartnerEntryId( String partnerConnectionId )
    {
        if ( partnerConnectionId != null && partnerConnectionId.equals( fromPartnerConnection )
                && partnerConnectionResult != null )
        {
            return partnerConnectionResult.getId();
        }
        PartnerSendState sendState = getPartnerConnectionSendStates( partnerConnectionId );
        return sendState == null ? null : sendState.getEntryId();
    }

    /** The weight in grams, or null when there is none. */
    public static Integer getWeightSafely( WeightRecord weight )
    {
        return weight == null ? null : weight.gram;
    }
}
