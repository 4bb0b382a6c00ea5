/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * result of a sign-in.
 */
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    public AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
