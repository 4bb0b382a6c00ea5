/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: a
 * credential to sign in with. Sign-in providers are not rebuilt, so a credential only names its
 * provider and the account (e-mail, name) it stands for.
 */
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;

    final String email;

    final String displayName;

    public AuthCredential(String provider, String email, String displayName) {
        this.provider = provider;
        this.email = email;
        this.displayName = displayName;
    }

    public String getProvider() {
        return provider;
    }
}
