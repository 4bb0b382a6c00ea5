package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.model.Gender;
import app.units.UnitType;

import com.google.firebase.database.PropertyName;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * The user's profile, stored under users/<uid>/prf/prof: unit system ("unit"), gender ("gndr"),
 * birth year ("brthY"), birth date in millis ("brthD") and name.
 */
public class UserProfile
{
    private Integer unit;
    private Integer gender;
    private Integer birthYear;
    private Long birthDate;
    private String name;

    public UserProfile()
    {
    }

    public UserProfile( int unit, int birthYear )
    {
        this.unit = unit;
        this.birthYear = birthYear;
    }

    /** The stored value of the unit system. */
    public Integer getUnit()
    {
        return unit;
    }

    public void setUnit( Integer unit )
    {
        this.unit = unit;
    }

    /** The stored value of the gender; null when not set. */
    @PropertyName( "gndr" )
    public Integer getGender()
    {
        return gender;
    }

    @PropertyName( "gndr" )
    public void setGender( Integer gender )
    {
        this.gender = gender;
    }

    @PropertyName( "brthY" )
    public Integer getBirthYear()
    {
        return birthYear;
    }

    @PropertyName( "brthY" )
    public void setBirthYear( Integer birthYear )
    {
        this.birthYear = birthYear;
    }

    @PropertyName( "brthD" )
    public Long getBirthDate()
    {
        return birthDate;
    }

    @PropertyName( "brthD" )
    public void setBirthDate( Long birthDate )
    {
        this.birthDate = birthDate;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    /**
     * Age in whole years: from the birth date when stored, else from the birth year; null when
     * neither is stored.
     */
    public static Integer getAgeSafely( UserProfile profile )
    {
        if ( profile == null )
        {
            return null;
        }
        if ( profile.birthDate != null )
        {
            return getAgeSafely( new DateTime( profile.birthDate.longValue() ) );
        }
        if ( profile.birthYear != null )
        {
            return new DateTime().getYear() - profile.birthYear;
        }
        return null;
    }

    /** Age in whole years of someone born on birthDate, or null without a date. */
    public static Integer getAgeSafely( DateTime birthDate )
    {
        if ( birthDate == null )
        {
            return null;
        }
        return Years.yearsBetween( birthDate, new DateTime() ).getYears();
    }

    /** Sets birth date and year so that the profile is age years old today. */
    public static void setDayAndYearOfBirthFromAge( UserProfile profile, int age )
    {
        if ( profile == null )
        {
            return;
        }
        DateTime birthDate = new DateTime().withTimeAtStartOfDay().minusYears( age );
        profile.birthDate = birthDate.getMillis();
        profile.birthYear = birthDate.getYear();
    }

    /**
     * The stored unit system; metric when none (or an unknown one) is stored.
     */
    public static UnitType getUnitTypeSafely( UserProfile profile )
    {
        UnitType unit = profile == null || profile.unit == null ? null : UnitType.fromValue( profile.unit );
        return unit == null ? UnitType.METRIC : unit;
    }

    public static Gender getGenderSafely( UserProfile profile )
    {
        return profile == null || profile.gender == null ? Gender.NOT_SET : Gender.fromValue( profile.gender );
    }
}
