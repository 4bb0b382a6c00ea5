package app.sync;

import partner.connection.DataCallback;

/**
 * The result of a partner sync run (SyncSession), under the name the sync job's listener gives
 * it: the run's tag and its lists (DataCallback.onSyncResult).
 */
public interface SyncResultListener extends DataCallback
{
}
