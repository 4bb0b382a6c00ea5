package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.units.GoalUnitConverter;
import app.units.UnitType;

import com.google.firebase.database.Exclude;

import java.util.Locale;
import java.util.Objects;

/**
 * A cup size the user drinks from, stored under users/<uid>/cps/<id>; the id is the node key and
 * is not stored. Amounts are in nanoliters (1 ml = 1,000,000); maxAmountUs and maxAmountMetro are
 * the full cup for the US and the metric cup scale.
 */
public class CupSize
{
    /** Defaults for values a cup or a drink entry lacks; DrinkEntry uses them too. */
    static final int DEFAULT_HYDRATION_FACTOR = 100;
    static final int DEFAULT_CUP_THEME_ID = 10;
    static final int DEFAULT_COLOR = 0xFF0076FF;
    // The catalogue's default cup (cups.CupCatalog.DEFAULT_CUP_TYPE_ID).
    static final int DEFAULT_CUP_TYPE_ID = 3050;

    private String id;
    private String title;
    private Long amount;
    private Integer color;
    private Integer cupThemeId;
    private Integer cupTypeId;
    private Long maxAmountUs;
    private Long maxAmountMetro;
    private Integer hydrationFactor;
    private Long useCount;
    private Boolean isFavorite;

    public CupSize()
    {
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

    public CupSize withId( String id )
    {
        this.id = id;
        return this;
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

    public Long getUseCount()
    {
        return useCount;
    }

    public void setUseCount( Long useCount )
    {
        this.useCount = useCount;
    }

    public Boolean getIsFavorite()
    {
        return isFavorite;
    }

    public void setIsFavorite( Boolean isFavorite )
    {
        this.isFavorite = isFavorite;
    }

    /**
     * Sort key of the intake screen: favourites first, then the smaller amount, then the more
     * used cup. Keys compare as strings.
     */
    @Exclude
    public String getIntakeSort()
    {
        long amountKey = amount == null ? 0L : Math.max( 0L, amount );
        long useKey = Long.MAX_VALUE - ( useCount == null ? 0L : Math.max( 0L, useCount ) );
        return String.format( Locale.US, "%d%019d%019d", Boolean.TRUE.equals( isFavorite ) ? 0 : 1, amountKey, useKey );
    }

    /** True when the cup itself (look, amounts, factor) is the same; use count, favourite flag and id may differ. */
    public boolean isSameExceptUseCountAndIsFavoriteAndId( CupSize other )
    {
        return other != null
                && Objects.equals( title, other.title )
                && Objects.equals( amount, other.amount )
                && Objects.equals( color, other.color )
                && Objects.equals( cupThemeId, other.cupThemeId )
                && Objects.equals( cupTypeId, other.cupTypeId )
                && Objects.equals( maxAmountUs, other.maxAmountUs )
                && Objects.equals( maxAmountMetro, other.maxAmountMetro )
                && Objects.equals( hydrationFactor, other.hydrationFactor );
    }

    /** True when every stored value is the same; only the id may differ. */
    public boolean isSameExceptId( CupSize other )
    {
        return isSameExceptUseCountAndIsFavoriteAndId( other )
                && Objects.equals( useCount, other.useCount )
                && Objects.equals( isFavorite, other.isFavorite );
    }

    public static long getAmountOrFallback( CupSize cupSize, long fallback )
    {
        if ( cupSize == null || cupSize.amount == null )
        {
            return fallback;
        }
        return cupSize.amount;
    }

    public static int getHydrationFactorSafely( CupSize cupSize )
    {
        if ( cupSize == null || cupSize.hydrationFactor == null )
        {
            return DEFAULT_HYDRATION_FACTOR;
        }
        return cupSize.hydrationFactor;
    }

    public static int getColorSafely( CupSize cupSize )
    {
        if ( cupSize == null || cupSize.color == null )
        {
            return DEFAULT_COLOR;
        }
        return cupSize.color;
    }

    public static int getCupThemeIdSafely( CupSize cupSize )
    {
        if ( cupSize == null || cupSize.cupThemeId == null )
        {
            return DEFAULT_CUP_THEME_ID;
        }
        return cupSize.cupThemeId;
    }

    public static int getCupTypeIdSafely( CupSize cupSize, UnitType unit )
    {
        return cupSize != null && cupSize.cupTypeId != null && cupSize.cupTypeId >= 0 ? cupSize.cupTypeId : DEFAULT_CUP_TYPE_ID;
    }

    public static long getMaxAmountSafely( CupSize cupSize, UnitType unit )
    {
        Long max = cupSize == null ? null : unit == UnitType.US ? cupSize.maxAmountUs : cupSize.maxAmountMetro;
        return max != null && max > 0 ? max : GoalUnitConverter.getDefaultCupAmount( unit );
    }

    /**
     * Sort key, ascending = more important: the reminder's cup first, then more used, then
     * favourites, then the smaller amount.
     */
    public static String getImportanceSort( CupSize cupSize, UnitType unit, String defaultCupSizeId )
    {
        long use = cupSize.useCount == null ? 0 : cupSize.useCount;
        return String.format( Locale.US, "%d%019d%d%019d",
                cupSize.id != null && cupSize.id.equals( defaultCupSizeId ) ? 0 : 1,
                Long.MAX_VALUE - use,
                Boolean.TRUE.equals( cupSize.isFavorite ) ? 0 : 1,
                cupSize.amount == null ? 0 : cupSize.amount );
    }
}
