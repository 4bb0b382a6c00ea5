/*
 * Gives the profile's database reference by appending prf, then prof, to the reference the first
 * call returns.
 */
package app.store;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

/**
 * Where the signed-in user's profile is stored: users/<uid>/prf/prof.
 */
public final class ProfileStore
{
    /**
     * Not instantiable; use the static method.
     */
    private ProfileStore()
    {
    }

    public static DatabaseReference profileRef()
    {
        return android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "prof" );
    }
}
