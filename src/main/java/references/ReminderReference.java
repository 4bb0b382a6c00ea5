/*
 * Builds the reminder settings reference by appending prf and noti to the reference a_2.b returns
 * for the FirebaseAuth instance's f.
 */
package references;

import android.support.v4.media.session.a_2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

/**
 * The signed-in user's reminder notification settings: users/<uid>/prf/noti (ReminderConfig).
 */
public final class ReminderReference
{
    public static DatabaseReference getRootReference()
    {
        return a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "noti" );
    }
}
