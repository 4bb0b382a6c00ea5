/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), not served here: an
 * exception that callers raise or catch.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends com.google.firebase.FirebaseException {
    public FirebaseRemoteConfigException(String message) {
        super(message);
    }

    public FirebaseRemoteConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
