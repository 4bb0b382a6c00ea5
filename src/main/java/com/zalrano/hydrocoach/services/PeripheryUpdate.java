package com.zalrano.hydrocoach.services;

import android.content.Context;
import android.os.Bundle;

/**
 * The app's static helper for the periphery update after a change of the day's data.
 */
public final class PeripheryUpdate
{
    /**
     * Reschedules the drink reminder and the status data, and updates the status notification and
     * all widgets (UpdatePeripheryService, started through the application context).
     */
    public static void updateAll( Context context )
    {
        Bundle extras = new Bundle();
        extras.putBoolean( "SCHEDULE_DRINK_REMINDER", true );
        extras.putBoolean( "SCHEDULE_PERMA_DATA_UPDATE", true );
        extras.putBoolean( "UPDATE_PERMA_NOTIFICATION", true );
        extras.putBoolean( "UPDATE_ALL_WIDGETS", true );
        context.getApplicationContext().startService( UpdatePeripheryService.createIntent( context, extras ) );
    }
}
