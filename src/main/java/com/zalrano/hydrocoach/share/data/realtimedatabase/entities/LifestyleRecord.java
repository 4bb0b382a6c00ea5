package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.model.ActivityLevel;

/**
 * The user's lifestyle (activity level) from a day on. It is stored as the level's code alone
 * under users/<uid>/lfstl/<day key>; this record pairs it with the day's millis.
 */
public class LifestyleRecord
{
    private final Long day;
    private ActivityLevel lifestyleCategory;

    public LifestyleRecord( long day, ActivityLevel category )
    {
        this.day = day;
        this.lifestyleCategory = category;
    }

    /** Millis of the day from which this lifestyle applies. */
    public Long getDay()
    {
        return day;
    }

    public ActivityLevel getLifestyleCategory()
    {
        return lifestyleCategory;
    }

    public static ActivityLevel getLifestyleCategorySafely( LifestyleRecord record )
    {
        return record == null || record.lifestyleCategory == null ? ActivityLevel.DEFAULT : record.lifestyleCategory;
    }
}
