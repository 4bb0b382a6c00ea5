package app.reminder;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * Today's drink reminder after a drink was logged today: the reminder notification (id 0) is done.
 */
public final class TodayReminders
{
    private TodayReminders()
    {
    }

    public static void onDrinkCreated( Context context )
    {
        NotificationManagerCompat.from( context ).cancel( null, 0 );
    }
}
