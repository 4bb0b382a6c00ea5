package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * Whether the user is pregnant from a day on. It is stored as a plain boolean under
 * users/<uid>/prgnc/<day key>; this record pairs it with the day's millis.
 */
public class Pregnancy
{
    private final Long day;
    private final Boolean pregnant;

    public Pregnancy( Long day, Boolean pregnant )
    {
        this.day = day;
        this.pregnant = pregnant;
    }

    /** Millis of the day from which this applies. */
    public Long getDay()
    {
        return day;
    }

    public Boolean getPregnant()
    {
        return pregnant;
    }

    /** Not pregnant unless stored as true. */
    public static boolean getPregnantSafely( Pregnancy pregnancy )
    {
        return pregnancy != null && Boolean.TRUE.equals( pregnancy.pregnant );
    }
}
