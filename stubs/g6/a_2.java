/*
 * Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), not served
 * here: the obfuscated FirebaseDynamicLinks that the current code uses (a = getInstance(app)).
 * The stand-in makes its instance as h6.h_2.
 */
package g6;

import com.google.firebase.FirebaseApp;

public abstract class a_2 {
    /** getInstance(app). */
    public static a_2 a(FirebaseApp app) {
        return app.getService(a_2.class, new FirebaseApp.Factory<a_2>() {
            @Override
            public a_2 create(FirebaseApp firebaseApp) {
                return new h6.h_2(firebaseApp);
            }
        });
    }
}
