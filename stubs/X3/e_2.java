package X3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Play services' GoogleApiAvailability (obfuscated X3.e_2): the served one cannot
 * pass on an emulated device, so this one answers from what the device's package manager holds.
 * Codes as ConnectionResult: 0 SUCCESS, 1 SERVICE_MISSING, 2 SERVICE_VERSION_UPDATE_REQUIRED,
 * 3 SERVICE_DISABLED.
 */
public class e_2
{
    public static final String GMS_PACKAGE = "com.google.android.gms";
    /** getInstance() */
    public static final e_2 e = new e_2();

    /** isGooglePlayServicesAvailable(context, minVersionCode) */
    public int c( Context context, int minVersionCode )
    {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo( GMS_PACKAGE, 0 );
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
        if ( info.applicationInfo != null && !info.applicationInfo.enabled ) {
            return 3;
        }
        if ( info.getLongVersionCode() < minVersionCode ) {
            return 2;
        }
        return 0;
    }

    /** getErrorDialog(activity, errorCode, requestCode, cancelListener); null for codes no user can resolve. */
    public Dialog d( Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener )
    {
        if ( errorCode != 1 && errorCode != 2 && errorCode != 3 ) {
            return null;
        }
        Intent intent = errorCode == 3
                ? new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse( "package:" + GMS_PACKAGE ) )
                : new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + GMS_PACKAGE ) );
        String message = errorCode == 1 ? "This app needs Google Play services, which is missing on your device."
                : errorCode == 2 ? "This app needs a newer version of Google Play services."
                : "This app needs Google Play services, which is turned off on your device.";
        return new AlertDialog.Builder( activity )
                .setMessage( message )
                .setPositiveButton( errorCode == 3 ? "Turn on" : errorCode == 1 ? "Install" : "Update",
                        ( dialog, which ) -> activity.startActivityForResult( intent, requestCode ) )
                .setOnCancelListener( cancelListener )
                .create();
    }
}
