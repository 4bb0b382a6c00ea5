package app.protect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Phone makers' battery savers that stop apps running in the background ("protected apps"). On a
 * phone that has such a screen the diary asks the user to let the app run, so that reminders
 * arrive.
 */
public final class ProtectAppHelper
{
    private static final String[][] SCREENS = {
            { "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity" },
            { "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" },
            { "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity" },
    };

    /**
     * The maker's screen to let the app run in the background, or null when the phone has none.
     */
    public static Intent getProtectAppInfo( Context context )
    {
        PackageManager pm = context.getPackageManager();
        for ( String[] screen : SCREENS ) {
            Intent intent = new Intent().setComponent( new ComponentName( screen[0], screen[1] ) );
            if ( pm.resolveActivity( intent, PackageManager.MATCH_DEFAULT_ONLY ) != null ) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Opens the screen, then runs onDone.
     */
    public static void openSettings( Context context, Intent protectAppInfo, Runnable onDone )
    {
        if ( context != null && protectAppInfo != null ) {
            try {
                context.startActivity( new Intent( protectAppInfo ).addFlags( Intent.FLAG_ACTIVITY_NEW_TASK ) );
            } catch (RuntimeException e) {
                com.bumptech.glide.c_2.s( e );
            }
        }
        onDone.run();
    }
}
