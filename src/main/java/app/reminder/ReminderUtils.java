/*
 * Registers the app's two notification channels with the system notification manager: a drink
 * channel with lights, vibration and public lock-screen visibility, and a status channel without a
 * badge. Each channel is created only when the manager does not already hold it.
 */
package app.reminder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zalrano.hydrocoach.R;

/**
 * Creates the notification channels the reminders post to (API 26 and later): the drink reminder
 * channel ("drink-notification") and the status channel ("perma-notification-1").
 */
public final class ReminderUtils
{
    public static void createNotificationChannel( Context context )
    {
        // Notification channels exist only from API 26, so on earlier versions the method returns
        // without doing anything.
        if ( Build.VERSION.SDK_INT < 26 )
        {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        // Without a notification manager there is nothing to register with, so the method simply
        // ends.
        if ( manager == null )
        {
            return;
        }
        if ( NotificationChannels.getDrinkChannel( manager ) == null )
        {
            NotificationChannel drink = app.intake.tasks.NotificationChannels.createDrinkChannel( context.getString( R.string.notification_channel_drink ) );
            app.intake.tasks.NotificationChannels.enableLights( drink );
            app.intake.tasks.NotificationChannels.enableVibration( drink );
            NotificationChannels.setLockscreenPublic( drink );
            // All settings are applied before the channel is handed to the manager for creation.
            manager.createNotificationChannel( drink );
        }
        if ( app.intake.tasks.NotificationChannels.getPerma1Channel( manager ) == null )
        {
            NotificationChannel perma = app.intake.tasks.NotificationChannels.createPermaChannel( context.getString( R.string.notification_channel_status ) );
            app.intake.tasks.NotificationChannels.hideBadge( perma );
            manager.createNotificationChannel( perma );
        }
    }
}
