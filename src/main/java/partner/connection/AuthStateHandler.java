/*
 * Reacts to a Firebase auth change by storing auth.f as the session's user and, unless the session
 * was stopped, either failing the session when that user is null or starting a one-time read of
 * child "prf", whose result arrives in SyncResultCallback mode 4.
 */
package partner.connection;

import com.google.firebase.auth.FirebaseAuth.AuthStateListener;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.auth.FirebaseAuth;

import com.google.firebase.database.DatabaseReference;

public final class AuthStateHandler implements AuthStateListener {
    public final SyncSession manager;

    public AuthStateHandler(SyncSession manager) {
        this.manager = manager;
    }

    @Override
    public final void onAuthStateChanged(FirebaseAuth auth) {
        SyncSession mgr = this.manager;
        mgr.state.user = auth.f;
        mgr.clearTimer();
        if (!mgr.stopped) {
            if (mgr.state.user == null) {
                mgr.fail();
                return;
            }
            SyncSession inner = mgr;
            inner.clearTimer();
            if (!inner.stopped) {
                FirebaseUser user = inner.state.user;
                DatabaseReference profileRef = android.support.v4.media.session.a_2.b(user).child("prf");
                inner.profileRef = profileRef;
                // The callback is kept on the session so that its mode-4 branch can detach itself
                // from profileRef before reading.
                inner.profileCallback = new SyncResultCallback(inner, 4);
                profileRef.addListenerForSingleValueEvent(inner.profileCallback);
                return;
            }
        }
    }
}
