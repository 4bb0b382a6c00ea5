/*
 * Stand-in for Google Fit (play-services-fitness), not served here: Fitness.getHistoryClient, a
 * Play services client of the Fit history API for the given account.
 */
package n4;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

public final class FitClientFactory
{
    private static final Api<Api.ApiOptions.HasGoogleSignInAccountOptions> HISTORY_API = new Api<>( "Fitness.HISTORY_API",
            new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.HasGoogleSignInAccountOptions>()
            {
            }, new Api.ClientKey<Api.Client>() );

    public static GoogleApi create( Context context, final GoogleSignInAccount account )
    {
        Api.ApiOptions.HasGoogleSignInAccountOptions options = new Api.ApiOptions.HasGoogleSignInAccountOptions()
        {
            @Override
            public GoogleSignInAccount getGoogleSignInAccount()
            {
                return account;
            }
        };
        // A bare GoogleApi with no history methods, unlike Fit's HistoryClient, which reads and
        // writes the account's data.
        return new GoogleApi<Api.ApiOptions.HasGoogleSignInAccountOptions>( context, HISTORY_API, options, GoogleApi.Settings.DEFAULT_SETTINGS )
        {
        };
    }
}
