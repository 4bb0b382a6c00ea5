/*
 * Stand-in for Google Sign-In (play-services-auth), not served here: the account the app asks
 * Google Fit with. r = the granted scopes, d = the e-mail. On this device no one signed in with
 * Google, so the account GoogleFitAuth hands out has neither.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInAccount
{
    public final ArrayList<Scope> r = new ArrayList<>();
    public String d;
}
