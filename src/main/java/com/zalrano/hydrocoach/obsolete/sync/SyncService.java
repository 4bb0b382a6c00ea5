/*
 * Hosts one process-wide SyncAdapter, created under a lock in onCreate, and returns its binder to
 * every client that binds to this service.
 */
package com.zalrano.hydrocoach.obsolete.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

@Deprecated
public class SyncService extends Service {
    private static SyncAdapter syncAdapter = null;

    private static final Object syncLock = new Object();

    @Override
    public void onCreate() {
        // The adapter is static and shared by all service instances, so the lock makes sure only
        // one is ever created.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return syncAdapter.getSyncAdapterBinder();
    }
}
