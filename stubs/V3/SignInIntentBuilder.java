/*
 * Stand-in for Google Sign-In (play-services-auth), not served here: GoogleSignInClient's
 * sign-in intent, the one Play services' sign-in screen answers. Without Play services nothing
 * answers it, and the caller gets no result.
 */
package V3;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.a_2;

public final class SignInIntentBuilder
{
    private final GoogleSignInOptions options;

    public SignInIntentBuilder( Activity activity, Api api, GoogleSignInOptions options, a_2 exceptionMapper )
    {
        this.options = options;
    }

    public Intent getSignInIntent()
    {
        Intent intent = new Intent( "com.google.android.gms.auth.GOOGLE_SIGN_IN" );
        intent.setPackage( "com.google.android.gms" );
        return intent;
    }
}
