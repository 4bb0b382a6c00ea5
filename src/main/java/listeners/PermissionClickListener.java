package listeners;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import app.notifications.NotificationsEnabledChecker;
import app.prefs.AppPreferences;

import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

/**
 * The notification permission screen's buttons. 0 (primary): with notifications on it closes
 * the screen with RESULT_OK; otherwise it asks for the permission, through the system dialog the
 * first time (Android 13 and later), else through the app's notification settings. 1: closes.
 */
public final class PermissionClickListener implements View.OnClickListener
{
    public final ReminderPermissionActivity activity;
    public final int kind;

    public PermissionClickListener( ReminderPermissionActivity activity, int kind )
    {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick( View view )
    {
        if ( kind != 0 )
        {
            activity.finish();
            return;
        }
        if ( new NotificationsEnabledChecker( activity ).isEnabled() )
        {
            activity.setResult( ReminderPermissionActivity.RESULT_OK );
            activity.finish();
            return;
        }
        AppPreferences preferences = AppPreferences.getInstance( activity );
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !preferences.sharedPreferences.getBoolean( "notificationPermissionSystemDialogShown", false ) )
        {
            preferences.notificationPermissionDialogShown = true;
            preferences.sharedPreferences.edit().putBoolean( "notificationPermissionSystemDialogShown", true ).apply();
            activity.notificationLauncher.launch( "android.permission.POST_NOTIFICATIONS" );
            return;
        }
        Intent intent = new Intent( Settings.ACTION_APP_NOTIFICATION_SETTINGS );
        intent.putExtra( Settings.EXTRA_APP_PACKAGE, activity.getPackageName() );
        activity.settingsLauncher.launch( intent );
    }
}
