/*
 * Stand-in for the Samsung Health Data SDK (com.samsung.android.sdk.healthdata), not served
 * here: the devices known to the service; needs a connected store.
 */
package com.samsung.android.sdk.healthdata;

public class HealthDeviceManager
{
    private final HealthDataStore store;

    public HealthDeviceManager( HealthDataStore store )
    {
        this.store = store;
    }

    public HealthDevice getLocalDevice()
    {
        HealthDataStore.checkConnected( store );
        return null;
    }
}
