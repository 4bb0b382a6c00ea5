/*
 * Stand-in for Google Fit (play-services-fitness), not served here: FitnessOptions, built by the
 * f3.ActionListener kind 9 builder; its scopes are what an account must have been granted.
 */
package n4;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;

import f3.ActionListener;

public final class AuthOptions
{
    public final HashSet<Scope> scopes;

    public AuthOptions( ActionListener builder )
    {
        this.scopes = new HashSet<>( builder.scopes );
    }
}
