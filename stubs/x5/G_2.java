/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * obfuscated AuthResult implementation (a_3 = the user) that the local sign-in returns.
 */
package x5;

import com.google.firebase.auth.AuthResult;

public class G_2 extends AuthResult {
    /** getUser. */
    public final e_2 a_3;

    public G_2(e_2 user) {
        super(user);
        this.a_3 = user;
    }
}
