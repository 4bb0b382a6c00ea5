/*
 * Stand-in for Google Fit (play-services-fitness), not served here: FitnessOptions, built by the
 * f3.ActionListener kind 9 builder; as in Fit, it is the Google Sign-In extension whose scopes an
 * account must have been granted.
 */
package n4;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import f3.ActionListener;

public final class AuthOptions implements GoogleSignInOptionsExtension
{
    public final HashSet<Scope> scopes;

    public AuthOptions( ActionListener builder )
    {
        this.scopes = new HashSet<>( builder.scopes );
    }

    @Override
    public int getExtensionType()
    {
        return FITNESS;
    }

    @Override
    public List<Scope> getImpliedScopes()
    {
        return new ArrayList<>( scopes );
    }

    @Override
    public Bundle toBundle()
    {
        return new Bundle();
    }
}
