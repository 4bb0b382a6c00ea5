/*
 * Stores one daily water target and answers with stored values or unit-based defaults. The day is
 * not mapped by Firebase, so it is set through setDay or withDay. Each "IsStatic" getter returns a
 * plain boolean, and a null flag counts as false. The static helpers return a usable target even
 * when no record or sum is stored.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.units.UnitType;

import com.google.firebase.database.Exclude;

import org.joda.time.ReadableInstant;

/**
 * The daily water target from a given day on, stored under users/<uid>/trgt/<day key>; the day
 * is the node key and is not stored. The sum (nanoliters) is made of the weight-and-age, the
 * lifestyle and the weather part; each part and the sum can be fixed by the user ("IsStatic")
 * instead of being calculated.
 */
public class Measurement
{
    private Long day;
    private Long sumAmount;
    private Boolean sumAmountIsStatic;
    private Long weightAndAgeAmount;
    private Boolean weightAndAgeIsStatic;
    private Long lifestyleAmount;
    private Boolean lifestyleIsStatic;
    private Long weatherAmount;
    private Boolean weatherIsStatic;

    public Measurement()
    {
    }

    /** Millis of the day from which this target applies. */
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

    public Measurement withDay( ReadableInstant day )
    {
        // A null instant leaves the day null. Returning this allows chaining, as in new
        // Measurement().withDay(instant).
        this.day = day == null ? null : day.getMillis();
        return this;
    }

    public Long getSumAmount()
    {
        return sumAmount;
    }

    public void setSumAmount( Long sumAmount )
    {
        this.sumAmount = sumAmount;
    }

    /**
     * A null stored flag reads as false, so a target saved without this flag counts as calculated,
     * not fixed by the user.
     */
    public boolean getSumAmountIsStatic()
    {
        return Boolean.TRUE.equals( sumAmountIsStatic );
    }

    public void setSumAmountIsStatic( Boolean sumAmountIsStatic )
    {
        this.sumAmountIsStatic = sumAmountIsStatic;
    }

    public Long getWeightAndAgeAmount()
    {
        return weightAndAgeAmount;
    }

    /**
     * Returns the stored part, or the caller's fallback when none is stored; for example,
     * getWeightAndAgeAmount(0) gives 0 for a target without that part.
     */
    public long getWeightAndAgeAmount( long fallback )
    {
        return weightAndAgeAmount == null ? fallback : weightAndAgeAmount;
    }

    public void setWeightAndAgeAmount( Long weightAndAgeAmount )
    {
        this.weightAndAgeAmount = weightAndAgeAmount;
    }

    public boolean getWeightAndAgeIsStatic()
    {
        return Boolean.TRUE.equals( weightAndAgeIsStatic );
    }

    public void setWeightAndAgeIsStatic( Boolean weightAndAgeIsStatic )
    {
        this.weightAndAgeIsStatic = weightAndAgeIsStatic;
    }

    public Long getLifestyleAmount()
    {
        return lifestyleAmount;
    }

    public long getLifestyleAmount( long fallback )
    {
        return lifestyleAmount == null ? fallback : lifestyleAmount;
    }

    public void setLifestyleAmount( Long lifestyleAmount )
    {
        this.lifestyleAmount = lifestyleAmount;
    }

    public boolean getLifestyleIsStatic()
    {
        return Boolean.TRUE.equals( lifestyleIsStatic );
    }

    public void setLifestyleIsStatic( Boolean lifestyleIsStatic )
    {
        this.lifestyleIsStatic = lifestyleIsStatic;
    }

    public Long getWeatherAmount()
    {
        return weatherAmount;
    }

    public long getWeatherAmount( long fallback )
    {
        return weatherAmount == null ? fallback : weatherAmount;
    }

    public void setWeatherAmount( Long weatherAmount )
    {
        this.weatherAmount = weatherAmount;
    }

    public boolean getWeatherIsStatic()
    {
        return Boolean.TRUE.equals( weatherIsStatic );
    }

    public void setWeatherIsStatic( Boolean weatherIsStatic )
    {
        this.weatherIsStatic = weatherIsStatic;
    }

    /**
     * The result is in nanoliters: 2000 ml × 1,000,000 = 2,000,000,000, and 2,070,147,030 / 70 is
     * about 29,573,529 nl, roughly 29.57 ml per fl oz.
     */
    public static long getDefaultDailyTarget( UnitType unit )
    {
        // 70 fl oz or 2000 ml, as the old defaults.
        return unit == UnitType.US ? 2070147030L : 2000000000L;
    }

    /**
     * Falls back only when the record or its sum is null; a stored 0 is returned unchanged.
     */
    public static long getSumAmountSafely( Measurement measurement, UnitType unit )
    {
        return measurement != null && measurement.sumAmount != null ? measurement.sumAmount : getDefaultDailyTarget( unit );
    }

    /**
     * Takes the unit from the profile through UserProfile.getUnitTypeSafely, then applies the same
     * fallback.
     */
    public static long getSumAmountSafely( Measurement measurement, UserProfile profile )
    {
        return getSumAmountSafely( measurement, UserProfile.getUnitTypeSafely( profile ) );
    }
}
