package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * The promo codes currently on offer, stored at the database root under "promo-code": one code
 * per unlockable feature and the last valid day as "day.month.year".
 */
public class PromoCode
{
    private String validUntil;
    private String pro;
    private String ads;
    private String allThemes;
    private String themeBubble;
    private String themeCrunch;
    private String themePinki;

    public PromoCode()
    {
    }

    public String getValidUntil()
    {
        return validUntil;
    }

    public void setValidUntil( String validUntil )
    {
        this.validUntil = validUntil;
    }

    /** Code that unlocks the pro features. */
    public String getPro()
    {
        return pro;
    }

    public void setPro( String pro )
    {
        this.pro = pro;
    }

    /** Code that removes the ads. */
    public String getAds()
    {
        return ads;
    }

    public void setAds( String ads )
    {
        this.ads = ads;
    }

    /** Code that unlocks every cup theme. */
    public String getAllThemes()
    {
        return allThemes;
    }

    public void setAllThemes( String allThemes )
    {
        this.allThemes = allThemes;
    }

    public String getThemeBubble()
    {
        return themeBubble;
    }

    public void setThemeBubble( String themeBubble )
    {
        this.themeBubble = themeBubble;
    }

    public String getThemeCrunch()
    {
        return themeCrunch;
    }

    public void setThemeCrunch( String themeCrunch )
    {
        this.themeCrunch = themeCrunch;
    }

    public String getThemePinki()
    {
        return themePinki;
    }

    public void setThemePinki( String themePinki )
    {
        this.themePinki = themePinki;
    }
}
