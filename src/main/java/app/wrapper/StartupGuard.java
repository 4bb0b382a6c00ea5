package app.wrapper;

import android.app.Activity;
import android.util.Log;

/**
 * Whether a screen may go on after the start gate in onCreate: Play services must be available
 * (the gate itself shows the dialog when they are not).
 */
public final class StartupGuard
{
    public static boolean canStart( Activity activity, String tag )
    {
        int status = X3.e_2.e.c( activity.getApplicationContext(), X3.f_2.a );
        if ( status != 0 ) {
            Log.w( tag, "play services not available: " + status );
            return false;
        }
        return true;
    }
}
