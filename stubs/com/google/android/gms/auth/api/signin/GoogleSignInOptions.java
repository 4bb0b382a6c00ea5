/*
 * Stand-in for Google Sign-In (play-services-auth), not served here: the options of a sign-in
 * request (the scopes asked for and the account). w / v = the games and games-lite scopes.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.HashMap;

public class GoogleSignInOptions
{
    public static final Scope w = new Scope( "https://www.googleapis.com/auth/games" );
    public static final Scope v = new Scope( "https://www.googleapis.com/auth/games_lite" );

    public final ArrayList<Scope> scopes;
    public final Account account;

    public GoogleSignInOptions( int version, ArrayList<Scope> scopes, Account account, boolean idTokenRequested,
                                boolean serverAuthCodeRequested, boolean forceCodeForRefreshToken, String serverClientId,
                                String hostedDomain, HashMap extensions, String logSessionId )
    {
        this.scopes = scopes;
        this.account = account;
    }
}
