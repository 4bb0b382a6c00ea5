/*
 * Receives a sync run's tag together with two lists of entries.
 */
package partner.connection;

import java.util.ArrayList;

public interface DataCallback {
    void onSyncResult(Object tag, ArrayList entries, ArrayList altEntries);
}
