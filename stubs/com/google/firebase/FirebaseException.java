/*
 * Stand-in for Firebase core (com.google.firebase:firebase-common), not served here: the base
 * exception of the Firebase services.
 */
package com.google.firebase;

public class FirebaseException extends Exception {
    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
