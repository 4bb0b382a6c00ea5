/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Fitness.getHistoryClient.
 */
package n4;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApi;

public final class FitClientFactory
{
    public static GoogleApi create( Context context, GoogleSignInAccount account )
    {
        return new GoogleApi();
    }
}
