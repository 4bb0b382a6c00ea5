/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: an
 * exception that callers catch; the local sign-in never raises it.
 */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(errorCode, message);
    }
}
