/*
 * Builds daily target URIs that address rows by time rather than by id: one form names a single
 * day, and the other names a start and an end time.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Has no BaseColumns, default sort or id extractor, so its only query shapes are the "day" and
 * "between" URIs below.
 */
public class HydrocoachContract$DailyTargets {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("daily_targets").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.daily_targets";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.daily_targets";

    public static Uri buildDailyTargetDayUri(long dayTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("day")
                .appendPath(String.valueOf(dayTime))
                .build();
    }

    /**
     * Times are written with String.valueOf, so 0 and 86400000 give
     * daily_targets/between/0/86400000.
     */
    public static Uri buildDailyTargetsBetweenUri(long firstDayStartTime,
                                                  long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }
}
