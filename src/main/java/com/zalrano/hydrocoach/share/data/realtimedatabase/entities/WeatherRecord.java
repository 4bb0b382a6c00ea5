/*
 * A plain bean that the Realtime Database mapper fills and writes through its getters and setters.
 * The day is kept only in memory because its accessors are @Exclude, so a reader must set it from
 * the node key after loading. The static *Safely helpers turn a missing record or a null field
 * into a fixed value, so callers need no null checks of their own.
 */
package com.zalrano.hydrocoach.share.data.realtimedatabase.entities;

import app.model.TemperatureCategory;

import com.google.firebase.database.Exclude;

import java.util.Objects;

import org.joda.time.ReadableInstant;

/**
 * The weather of a day from that day on, stored under users/<uid>/wtr/<day key>; the day is the
 * node key and is not stored. isAuto marks weather fetched automatically for the place.
 */
public class WeatherRecord
{
    /** The temperature assumed for a day without weather. */
    private static final int DEFAULT_CELSIUS = 20;

    /**
     * Never stored, since its accessors are excluded; it stays null until a reader sets it or the
     * instant constructor fills it.
     */
    private Long day;
    private Integer celsius;
    private Integer humidity;
    private String iconName;
    private String placeName;
    private Double latitude;
    private Double longitude;
    /**
     * This is a boxed value that may be null; getIsAutoSafely treats null the same as false.
     */
    private Boolean isAuto;
    /**
     * isSame leaves this flag out, so marking new weather as shown never makes two records differ.
     */
    private Boolean newAutoWeatherShownToUser;

    /**
     * The mapper needs this no-argument constructor to build the object before calling the
     * setters.
     */
    public WeatherRecord()
    {
    }

    public WeatherRecord( ReadableInstant day, Integer celsius )
    {
        // A null instant leaves day null instead of throwing.
        this.day = day == null ? null : day.getMillis();
        this.celsius = celsius;
    }

    /** Millis of the day from which this weather applies. */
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

    public Integer getCelsius()
    {
        return celsius;
    }

    public void setCelsius( Integer celsius )
    {
        this.celsius = celsius;
    }

    public Integer getHumidity()
    {
        return humidity;
    }

    public void setHumidity( Integer humidity )
    {
        this.humidity = humidity;
    }

    public String getIconName()
    {
        return iconName;
    }

    public void setIconName( String iconName )
    {
        this.iconName = iconName;
    }

    public String getPlaceName()
    {
        return placeName;
    }

    public void setPlaceName( String placeName )
    {
        this.placeName = placeName;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude( Double latitude )
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude( Double longitude )
    {
        this.longitude = longitude;
    }

    public Boolean getIsAuto()
    {
        return isAuto;
    }

    public void setIsAuto( Boolean isAuto )
    {
        this.isAuto = isAuto;
    }

    public Boolean getNewAutoWeatherShownToUser()
    {
        return newAutoWeatherShownToUser;
    }

    public void setNewAutoWeatherShownToUser( Boolean newAutoWeatherShownToUser )
    {
        this.newAutoWeatherShownToUser = newAutoWeatherShownToUser;
    }

    /**
     * Both coordinates are required, so a record with only a latitude counts as having no
     * location.
     */
    public boolean hasLocation()
    {
        return latitude != null && longitude != null;
    }

    /** True when other holds the same weather: temperature, humidity, icon, place and mode. */
    public boolean isSame( WeatherRecord other )
    {
        // Day and the shown flag are left out, so equal weather on two different days counts as
        // the same. Objects.equals treats two nulls as equal.
        return other != null
                && Objects.equals( celsius, other.celsius )
                && Objects.equals( humidity, other.humidity )
                && Objects.equals( iconName, other.iconName )
                && Objects.equals( placeName, other.placeName )
                && Objects.equals( latitude, other.latitude )
                && Objects.equals( longitude, other.longitude )
                && Objects.equals( isAuto, other.isAuto );
    }

    /**
     * Example: a null record or a null celsius gives 20, while a stored 0 is returned as 0 and not
     * the default.
     */
    public static int getCelsiusSafely( WeatherRecord weather )
    {
        if ( weather == null || weather.celsius == null )
        {
            return DEFAULT_CELSIUS;
        }
        return weather.celsius;
    }

    public static boolean getIsAutoSafely( WeatherRecord weather )
    {
        // Boolean.TRUE.equals avoids unboxing a null field.
        return weather != null && Boolean.TRUE.equals( weather.isAuto );
    }

    public static boolean getNewAutoWeatherShownToUserSafely( WeatherRecord weather )
    {
        return weather != null && Boolean.TRUE.equals( weather.newAutoWeatherShownToUser );
    }

    public static TemperatureCategory getTemperatureCategorySafely( WeatherRecord weather )
    {
        // This goes through getCelsiusSafely, so a missing record is categorised as if it were 20
        // degrees.
        return TemperatureCategory.fromCelsius( getCelsiusSafely( weather ) );
    }
}
