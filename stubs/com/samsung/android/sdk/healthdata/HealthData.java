/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: one record (property map) with its own uuid.
 */
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps each put value in one property map; getFloat gives 0f where the value is missing or not a
 * Number.
 */
public class HealthData
{
    private final HashMap<String, Object> values = new HashMap<>();
    private final String uuid = UUID.randomUUID().toString();
    private String sourceDevice;

    public void putFloat( String key, float value )
    {
        values.put( key, value );
    }

    public void putLong( String key, long value )
    {
        values.put( key, value );
    }

    public void putString( String key, String value )
    {
        values.put( key, value );
    }

    public float getFloat( String key )
    {
        Object value = values.get( key );
        return value instanceof Number ? ( (Number) value ).floatValue() : 0f;
    }

    public String getString( String key )
    {
        Object value = values.get( key );
        return value == null ? null : value.toString();
    }

    public void setSourceDevice( String deviceUuid )
    {
        this.sourceDevice = deviceUuid;
    }

    public String getUuid()
    {
        return uuid;
    }
}
