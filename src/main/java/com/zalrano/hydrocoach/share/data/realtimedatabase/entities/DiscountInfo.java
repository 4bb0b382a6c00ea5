package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * A running pro discount: its campaign name, the percent off, how many hours it is valid in all
 * and the millis until which it is valid.
 */
public class DiscountInfo
{
    private String campaign;
    private int percent;
    private int totalHoursValid;
    private long validUntil;

    public DiscountInfo()
    {
    }

    public String getCampaign()
    {
        return campaign;
    }

    public void setCampaign( String campaign )
    {
        this.campaign = campaign;
    }

    public int getPercent()
    {
        return percent;
    }

    public void setPercent( int percent )
    {
        this.percent = percent;
    }

    public int getTotalHoursValid()
    {
        return totalHoursValid;
    }

    public void setTotalHoursValid( int totalHoursValid )
    {
        this.totalHoursValid = totalHoursValid;
    }

    public long getValidUntil()
    {
        return validUntil;
    }

    public void setValidUntil( long validUntil )
    {
        this.validUntil = validUntil;
    }
}
