/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * obfuscated name of FirebaseUser that the current code uses (n = isAnonymous).
 */
package w5;

import com.google.firebase.auth.FirebaseUser;

public abstract class j extends FirebaseUser {
    /** isAnonymous. */
    public boolean n() {
        return isAnonymous();
    }
}
