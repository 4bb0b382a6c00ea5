/*
 * Stand-in for Firebase core (see com.google.firebase.FirebaseApp for why it is not the served
 * one): the obfuscated name of FirebaseApp that the current code uses; the stand-in always makes
 * this class.
 */
package o5;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class h_2 extends FirebaseApp {
    public h_2(Context context) {
        super(context);
    }

    /** getInstance(name). */
    public static h_2 f(String name) {
        return (h_2) FirebaseApp.getInstance(name);
    }

    /** getInstance(). */
    public static h_2 e() {
        return (h_2) FirebaseApp.getInstance();
    }
}
