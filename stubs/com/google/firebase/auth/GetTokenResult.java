/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * ID token of a user; the local sign-in's tokens are not checked by anything.
 */
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }
}
