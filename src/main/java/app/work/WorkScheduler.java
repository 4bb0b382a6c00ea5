package app.work;

import android.content.Context;
import android.os.Bundle;

import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.google.firebase.auth.FirebaseUser;

/**
 * Hands a periphery update (the flags of UpdatePeripheryService: reminder and status data
 * scheduling, the status notification, the widgets) to the update service, for a signed-in user.
 */
public final class WorkScheduler
{
    /**
     * Nothing is enqueued without a user; the service is started through the application context,
     * so the update is not tied to the caller.
     */
    public static void enqueue( Context context, Bundle extras, FirebaseUser user )
    {
        if ( user == null )
        {
            return;
        }
        context.getApplicationContext().startService( UpdatePeripheryService.createIntent( context, extras ) );
    }
}
