package com.zalrano.hydrocoach.share.utils;

import android.util.Log;

/**
 * Log helpers under the name that the older screens and the data-file provider call; the shared
 * tag rules are those of BaseLogUtils.
 */
public class DateHelper extends BaseLogUtils {
    private static final String TAG = makeLogTag(DateHelper.class);

    private DateHelper() {
    }

    /** A debug trace of the calling step; the callers give no message. */
    public static void logDebug() {
        Log.d(TAG, "step");
    }
}
