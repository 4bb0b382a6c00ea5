/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here: the
 * obfuscated FirebaseUser implementation whose user-info field the current code reads
 * (b.a_3 = uid, b.c = display name, b.f = e-mail; c = app name). The local sign-in makes every user as this.
 */
package x5;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;

public class e_2 extends FirebaseUser {
    /** The user's info. */
    public final Info b;

    /** The name of the FirebaseApp the user belongs to. */
    public final String c = com.google.firebase.FirebaseApp.DEFAULT_APP_NAME;

    private final boolean anonymous;

    public e_2(String uid, boolean anonymous, String email, String displayName) {
        this.b = new Info(uid, displayName, email);
        this.anonymous = anonymous;
    }

    @Override
    public String getUid() {
        return b.a_3;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public String getDisplayName() {
        return b.c;
    }

    @Override
    public String getEmail() {
        return b.f;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    /** The obfuscated user info of the library: a_3 = uid, c = display name, f = e-mail. */
    public static final class Info {
        public final String a_3;

        public final String c;

        public final String f;

        Info(String uid, String displayName, String email) {
            this.a_3 = uid;
            this.c = displayName;
            this.f = email;
        }
    }
}
