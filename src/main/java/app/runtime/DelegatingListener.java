package app.runtime;

import snapshot.DataSnapshot;
import database.DatabaseRef;

/**
 * Forwards every Listener callback unchanged to delegate. The name argument is accepted but never
 * stored.
 */
public final class DelegatingListener implements Listener {
    public final Listener delegate;

    /**
     * delegate must be non-null, since each callback calls it directly.
     */
    public DelegatingListener(final String name, final Listener delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onDataUpdate(final DatabaseRef snapshot) {
        final Listener conn = this.delegate;
        conn.onDataUpdate(snapshot);
    }

    @Override
    public final void onReset() {
        final Listener conn = this.delegate;
        conn.onReset();
    }

    @Override
    public final void onMessage(final DataSnapshot snapshot) {
        final Listener conn = this.delegate;
        conn.onMessage(snapshot);
    }

    @Override
    public final void onChange(final DatabaseRef handler) {
        final Listener conn = this.delegate;
        conn.onChange(handler);
    }

    @Override
    public final void onComplete() {
        final Listener conn = this.delegate;
        conn.onComplete();
    }
}
