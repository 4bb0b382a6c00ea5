/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * signed-in user. The local sign-in (FirebaseAuth) makes every user as this.
 */
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

public class FirebaseUser {
    private final String uid;

    private final String displayName;

    private final String email;

    /** The name of the FirebaseApp the user belongs to. */
    private final String appName = FirebaseApp.DEFAULT_APP_NAME;

    private final boolean anonymous;

    FirebaseUser(String uid, boolean anonymous, String email, String displayName) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** The user's ID token, from the FirebaseAuth of the user's app. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.getInstance(FirebaseApp.getInstance(appName)).k(this, forceRefresh);
    }
}
