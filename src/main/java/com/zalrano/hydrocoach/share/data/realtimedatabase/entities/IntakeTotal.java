package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

/**
 * The water total of one diary day, stored as a plain number (nanoliters, amounts already
 * weighted by their hydration factor) under users/<uid>/drnk-i/<day key>; day is the millis of
 * the day the key names.
 */
public class IntakeTotal
{
    private final long day;
    private final long totalIntakeNl;

    public IntakeTotal( long day, long totalIntakeNl )
    {
        this.day = day;
        this.totalIntakeNl = totalIntakeNl;
    }

    public long getDay()
    {
        return day;
    }

    public long getTotalIntakeNl()
    {
        return totalIntakeNl;
    }

    /** The total, or 0 for a day without a stored total. */
    public static long getTotalIntakeNlSafely( IntakeTotal intakeTotal )
    {
        return intakeTotal == null ? 0L : intakeTotal.totalIntakeNl;
    }
}
