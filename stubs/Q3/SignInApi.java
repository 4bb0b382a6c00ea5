/*
 * Stand-in for Google Sign-In (play-services-auth), not served here: Auth.GOOGLE_SIGN_IN_API.
 */
package Q3;

import com.google.android.gms.common.api.Api;

public final class SignInApi
{
    public static final Api API = new Api( "Auth.GOOGLE_SIGN_IN_API" );
}
