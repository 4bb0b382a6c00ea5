/*
 * Makes sure a GoogleApiClient is connected before use, connecting synchronously when needed.
 */
package com.zalrano.hydrocoach.util;

import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.TimeUnit;

public class GoogleApiClientUtils {
    private static final String TAG = "GoogleApiClientUtils";


    public static boolean checkApiClientConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            // Blocks the calling thread for up to 30 seconds; a failed or timed-out attempt is
            // logged with its error code and reported as false.
            ConnectionResult connectionResult = client.blockingConnect(30, TimeUnit.SECONDS);
            if (!connectionResult.isSuccess()) {
                BaseLogUtils.LOGE(TAG, "DataLayerListenerService failed to connect to GoogleApiClient on watch, " +
                        "error code: " + connectionResult.getErrorCode());
                return false;
            }
        }
        return true;
    }

}
