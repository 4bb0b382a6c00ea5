package app.runtime;

import snapshot.DataSnapshot;
import database.DatabaseRef;

/**
 * Callback set that DelegatingListener forwards one to one.
 */
public interface Listener {
    void onDataUpdate(DatabaseRef snapshot);

    void onReset();

    void onMessage(DataSnapshot snapshot);

    void onChange(DatabaseRef handler);

    void onComplete();
}
