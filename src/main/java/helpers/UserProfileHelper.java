package helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.runtime.AppConfig;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;

/**
 * The user's profile (gender, birthday, unit) as loaded, and the screen that edits it.
 */
public final class UserProfileHelper
{
    /** The loaded profile, or null while the user data is not loaded or has none. */
    public static UserProfile getProfile( Context context )
    {
        if ( !AppConfig.isReady() )
        {
            return null;
        }
        return AppConfig.getTracker().getProfile();
    }

    /** Opens the profile screen; its result comes back with request code 26, as from the day goal. */
    public static void openProfile( Activity activity, UserProfile profile, Long day )
    {
        Intent intent = new Intent( activity, PrefActivityProfile.class );
        intent.putExtra( "pref.profile.caller", 25 );
        intent.putExtra( "pref.profile.day", day == null ? -5364666000000L : day );
        activity.startActivityForResult( intent, 26 );
    }
}
