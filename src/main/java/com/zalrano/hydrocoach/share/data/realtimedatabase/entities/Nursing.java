package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * Whether the user is breastfeeding from a day on. It is stored as a plain boolean under
 * users/<uid>/nrsg/<day key>; this record pairs it with the day's millis.
 */
public class Nursing
{
    private final Long day;
    private final Boolean nursing;

    public Nursing( Long day, Boolean nursing )
    {
        this.day = day;
        this.nursing = nursing;
    }

    /** Millis of the day from which this applies. */
    public Long getDay()
    {
        return day;
    }

    public Boolean getNursing()
    {
        return nursing;
    }

    /** Not nursing unless stored as true. */
    public static boolean getNursingSafely( Nursing nursing )
    {
        return nursing != null && Boolean.TRUE.equals( nursing.nursing );
    }
}
