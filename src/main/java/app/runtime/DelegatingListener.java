/*
 * Wraps another Listener and forwards each of its five callbacks unchanged to the delegate, on the
 * caller's thread, so the wrapper can stand wherever a Listener is expected.
 */
package app.runtime;

import P5.c_2;
import com.google.firebase.auth.FirebaseUser;

public final class DelegatingListener implements Listener {
    /**
     * Receives every forwarded call; if it is null, each callback throws NullPointerException.
     */
    public final Listener delegate;

    public DelegatingListener(final String name, final Listener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onDataUpdate(final FirebaseUser snapshot) {
        final Listener conn = this.delegate;
        conn.onDataUpdate(snapshot);
    }

    @Override
    public final void onReset() {
        final Listener conn = this.delegate;
        conn.onReset();
    }

    @Override
    public final void onMessage(final c_2 snapshot) {
        final Listener conn = this.delegate;
        conn.onMessage(snapshot);
    }

    @Override
    public final void onChange(final FirebaseUser handler) {
        final Listener conn = this.delegate;
        conn.onChange(handler);
    }

    @Override
    public final void onComplete() {
        final Listener conn = this.delegate;
        conn.onComplete();
    }
}
