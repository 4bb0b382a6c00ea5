package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * The user's lifestyle (activity level) from a day on. It is stored as the level's code alone
 * under users/<uid>/lfstl/<day key>; this record pairs it with the day's millis.
 */
public class LifestyleRecord
{
    private final Long day;

    public LifestyleRecord( Long day )
    {
        this.day = day;
    }

    /** Millis of the day from which this lifestyle applies. */
    public Long getDay()
    {
        return day;
    }
}
