package a;

import android.content.Context;
import android.os.Bundle;

import com.zalrano.hydrocoach.services.UpdatePeripheryService;

/**
 * The app's static helper that the build tool moved into this package: the periphery update after
 * a change of the day's data.
 */
public final class a_2
{
    /**
     * Reschedules the drink reminder and the status data, and updates the status notification and
     * all widgets (UpdatePeripheryService, started through the application context).
     */
    public static void r( Context context )
    {
        Bundle extras = new Bundle();
        extras.putBoolean( "SCHEDULE_DRINK_REMINDER", true );
        extras.putBoolean( "SCHEDULE_PERMA_DATA_UPDATE", true );
        extras.putBoolean( "UPDATE_PERMA_NOTIFICATION", true );
        extras.putBoolean( "UPDATE_ALL_WIDGETS", true );
        context.getApplicationContext().startService( UpdatePeripheryService.createIntent( context, extras ) );
    }
}
