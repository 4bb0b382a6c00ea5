package app.googlefit;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.joda.time.DateTime;

import app.dates.DateKeys;
import n4.AuthOptions;

/**
 * The Google account side of the Google Fit connection, and the database node of drinks whose
 * delete at a partner is still pending.
 */
public final class GoogleFitAuth
{
    /**
     * The Google account Fit is used with; when no one signed in with Google it is the default
     * account, with no e-mail and no granted scopes.
     */
    public static GoogleSignInAccount getAccount( Context context, AuthOptions options )
    {
        return GoogleSignIn.getAccountForExtension( context, options );
    }

    /**
     * True when the account was granted every scope of the options.
     */
    public static boolean hasScopes( GoogleSignInAccount account, AuthOptions options )
    {
        return GoogleSignIn.hasPermissions( account, options );
    }

    /**
     * True when a Google account is signed in.
     */
    public static boolean isConnected( Activity activity )
    {
        return GoogleSignIn.getLastSignedInAccount( activity ) != null;
    }

    public static GoogleSignInClient getClient( Context context )
    {
        return GoogleSignIn.getClient( context, GoogleSignInOptions.DEFAULT_SIGN_IN );
    }

    /**
     * users/&lt;uid&gt;/con-drnk-del-fail/&lt;day&gt;/&lt;partner id&gt;/&lt;drink id&gt;: the partner's
     * entry id of a drink deleted in the app whose delete at that partner did not happen yet.
     */
    public static DatabaseReference getPendingDeleteRef( DateTime day, String partnerId, String drinkId )
    {
        return android.support.v4.media.session.a_2.b( FirebaseAuth.getInstance().f ).child( "con-drnk-del-fail" )
                .child( DateKeys.toKey( day ) ).child( partnerId ).child( drinkId );
    }

    /**
     * A new instance of a view model class with a public no-argument constructor.
     */
    public static ViewModel createModel( Class modelClass )
    {
        try
        {
            return (ViewModel) modelClass.getDeclaredConstructor().newInstance();
        }
        catch ( Exception e )
        {
            throw new RuntimeException( "Cannot create an instance of " + modelClass, e );
        }
    }
}
