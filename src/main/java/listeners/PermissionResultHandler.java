package listeners;

import androidx.activity.result.ActivityResultCallback;

import app.notifications.NotificationsEnabledChecker;

import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

/**
 * Back from the system permission dialog (0) or the notification settings (1): the screen shows
 * whether notifications are now on, and reports RESULT_OK when they are.
 */
public final class PermissionResultHandler implements ActivityResultCallback
{
    public final ReminderPermissionActivity activity;
    public final int kind;

    public PermissionResultHandler( ReminderPermissionActivity activity, int kind )
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onActivityResult( Object result )
    {
        boolean enabled = new NotificationsEnabledChecker( activity ).isEnabled();
        activity.updatePermissionState( enabled );
        if ( enabled )
        {
            activity.setResult( ReminderPermissionActivity.RESULT_OK );
        }
    }
}
