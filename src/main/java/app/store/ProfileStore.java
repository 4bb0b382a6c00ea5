package app.store;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Where the signed-in user's profile is stored: users/<uid>/prf/prof.
 */
public final class ProfileStore
{
    private ProfileStore()
    {
    }

    public static P5.f_2 profileRef()
    {
        return android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "prf" ).child( "prof" );
    }
}
