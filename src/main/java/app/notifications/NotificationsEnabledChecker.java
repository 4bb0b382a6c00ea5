package app.notifications;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Tells whether the user lets the app post notifications, and gives the notification manager used
 * to post and cancel them.
 */
public final class NotificationsEnabledChecker
{
    public final NotificationManagerCompat notificationManager;

    public NotificationsEnabledChecker( Context context )
    {
        notificationManager = NotificationManagerCompat.from( context );
    }

    public boolean isEnabled()
    {
        return notificationManager.areNotificationsEnabled();
    }

    public boolean areEnabled()
    {
        return isEnabled();
    }
}
