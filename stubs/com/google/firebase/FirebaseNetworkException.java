/*
 * Stand-in for Firebase core's network failure that callers catch (the local stand-ins never raise
 * it). firebase-common serves it, but beside the FirebaseApp stand-in (see FirebaseApp for why)
 * that artifact can't be on the class path; its base is play-services-basement's FirebaseException.
 */
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
