/*
 * Stand-in for Google Sign-In (play-services-auth), not served here: the sign-in client; no
 * Google account is signed in on this device, so signing out has nothing to do.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    public Task<Void> signOut()
    {
        return Tasks.forResult( null );
    }
}
