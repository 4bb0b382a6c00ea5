package app.auth;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * Follows the signed-in user: it listens to a FirebaseAuth (ListenerAdapter kind 12 moves it to
 * the current one) and keeps the user that instance reports.
 */
public final class AuthStateManager implements FirebaseAuth.AuthStateListener
{
    private static AuthStateManager instance;

    public FirebaseAuth auth;
    public FirebaseUser user;

    /**
     * The signed-in user as the shared manager knows it, null when no one is signed in.
     */
    public static synchronized FirebaseUser current()
    {
        if ( instance == null )
        {
            instance = new AuthStateManager();
            instance.auth = FirebaseAuth.getInstance();
            instance.user = instance.auth.f;
            instance.auth.a( instance );
        }
        return instance.user;
    }

    @Override
    public void onAuthStateChanged( FirebaseAuth auth )
    {
        user = auth.f;
    }
}
