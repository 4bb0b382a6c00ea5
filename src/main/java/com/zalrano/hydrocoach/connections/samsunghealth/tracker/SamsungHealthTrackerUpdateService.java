/*
 * Performs the tile refresh in the background. Callers use the static update method, which packs
 * the tracker and tile ids into an intent and starts this service, as a foreground service on
 * Android 8.0 and later. Each handled intent checks the tracker id and that user data is loaded,
 * then fills in the default tile id. It then builds a SamsungHealthTracker and posts a login tile
 * or the intake tile, depending on whether the user is signed in.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalrano.hydrocoach.data.holder.UserDataHolder;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.services.BaseDataService;
import com.zalrano.hydrocoach.share.utils.Logger;
import com.zalrano.hydrocoach.util.ErrorReporter;
import com.zalrano.hydrocoach.util.Notifications;

public class SamsungHealthTrackerUpdateService extends BaseDataService {


    // region Variables

    private static final String TAG = "SamsungHealthTracker22";
    /**
     * Private extra keys, written only by update and read only in onHandleIntent.
     */
    private static String EXTRA_TRACKER_ID = "samsung.tracker.id";
    private static String EXTRA_TILE_ID = "samsung.tile.id";

    // endregion

    // region Life-cycle

    public SamsungHealthTrackerUpdateService() {
        super("SamsungHealthTrackerUpdateService");
    }

    // endregion

    // region Methods

    private void startForeground(){
        // On API 26+, a service started via startForegroundService must call startForeground;
        // below that level no notification is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(5
                    , Notifications.createForegroundNotification(getApplicationContext(), R.string.partner_app_name_shealth, R.string.logon_syncing_data, R.drawable.md_sync_white_24dp)
            );
        }
    }

    public static void update(Context c, String trackerId, String tileId ) {
        Intent intent = new Intent(c, SamsungHealthTrackerUpdateService.class);
        intent.putExtra(EXTRA_TRACKER_ID, trackerId);
        intent.putExtra(EXTRA_TILE_ID, tileId);

        // Uses the same version check as startForeground, so foreground starts and the foreground
        // call always pair up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            c.startForegroundService(intent);
        } else {
            c.startService(intent);
        }
    }

    // endregion

    // region Override methods

    @Override
    public void onCreate() {
        super.onCreate();

        // handle foreground for api 26
        startForeground();

        // Runs after startForeground, so the foreground requirement is met before any setup work.
        setup();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent, int startId) {
        if (intent == null) {
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService without intent");
            return;
        }

        // tracker id
        String trackerId = intent.getStringExtra(EXTRA_TRACKER_ID);
        if (TextUtils.isEmpty(trackerId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService get empty tracker id");
            return;
        }

        // user data must be loaded
        if (!UserDataHolder.isLoaded()) {
            // Without loaded data there is neither sign-in state nor intake, so the miss is
            // reported as an error and no tile is posted.
            Logger.warn(TAG, "started SamsungHealthTrackerUpdateService but DataHolder not loaded");
            ErrorReporter.report(new RuntimeException("SamsungHealthTrackerUpdateService DataHolder is not loaded."));
            return;
        }

        // tile id
        String tileId = intent.getStringExtra(EXTRA_TILE_ID);
        // An empty tile id falls back to the default tile.
        if (TextUtils.isEmpty(tileId))
            tileId = SamsungHealthTracker.TILE_ID;

        // tracker
        SamsungHealthTracker tracker = new SamsungHealthTracker(this);
        // Signed-out users get the login tile, where the amount 0 and unit -1 go unused. Signed-in
        // users get their current intake amount and unit type.
        if ( !UserDataHolder.isSignedIn() ) {
            tracker.updateTile(this, trackerId, tileId, true, 0, -1);
        } else {
            tracker.updateTile(this, trackerId, tileId, false, UserDataHolder.getCurrent().getIntakeAmountMl(), UserDataHolder.getCurrent().getUnitType());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // handle foreground for api 26
        startForeground();

        return super.onStartCommand(intent, flags, startId);
    }

    // endregion
}
