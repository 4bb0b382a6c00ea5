/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * base of the auth exceptions that callers catch; the local sign-in never raises them.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
