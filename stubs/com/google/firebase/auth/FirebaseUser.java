/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * signed-in user. The local stand-in makes its users as x5.e_2 (the obfuscated name the current
 * code uses).
 */
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract boolean isAnonymous();

    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract Uri getPhotoUrl();
}
