/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: a device records come from.
 */
package com.samsung.android.sdk.healthdata;

public class HealthDevice
{
    private final String uuid;

    HealthDevice( String uuid )
    {
        this.uuid = uuid;
    }

    public String getUuid()
    {
        return uuid;
    }
}
