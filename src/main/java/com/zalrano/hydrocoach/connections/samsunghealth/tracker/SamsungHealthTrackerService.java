/*
 * An IntentService that reads the Samsung Health tracker and tile id extras from an incoming
 * intent and relays them to SamsungHealthTrackerUpdateService. Both ids must be non-empty;
 * otherwise it logs a warning and stops.
 */
package com.zalrano.hydrocoach.connections.samsunghealth.tracker;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.utils.Logger;

public final class SamsungHealthTrackerService extends IntentService {


    // region Variables

    private static final String TAG = "SamsungHealthTracker22";

    // endregion

    // region Life-cycle

    public SamsungHealthTrackerService() {
        super("SamsungHealthTrackerService");
    }

    // endregion

    // region Override methods

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null)
            return;

        // Reads the SDK's own extra names, which differ from the private keys the update service
        // uses.
        String trackerId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TRACKER_ID");
        if (TextUtils.isEmpty(trackerId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerService get empty tracker id");
            return;
        }

        String tileId = intent.getStringExtra("com.samsung.android.sdk.shealth.intent.extra.TILE_ID");
        // Unlike the update service, this service rejects an empty tile id instead of falling back
        // to the default.
        if (TextUtils.isEmpty(tileId)) {
            Logger.warn(TAG, "started SamsungHealthTrackerService get empty tile id");
            return;
        }

        // update tile
        Logger.info(TAG, "SamsungHealthService - update health tracker");
        // The actual tile work happens in the update service; this service only validates and
        // forwards.
        SamsungHealthTrackerUpdateService.update(this, trackerId, tileId);
    }

    // endregion

}
