/*
 * Stand-in for Firebase core (com.google.firebase:firebase-common), not served here: the network
 * failure that callers catch (the local stand-ins never raise it).
 */
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
