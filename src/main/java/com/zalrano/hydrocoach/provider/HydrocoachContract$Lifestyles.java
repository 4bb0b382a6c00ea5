/*
 * Holds lifestyle URIs and MIME types with three ways to address rows: by id, by a single day time
 * under "day", or by a range under "between". getLifestyleId reads path segment 1, which is the id
 * only for URIs from buildLifestyleIdUri.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$LifestyleColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Lifestyle entries.
 */
public class HydrocoachContract$Lifestyles implements BaseColumns, HydrocoachContractBase$LifestyleColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("lifestyles").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.lifestyles";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.lifestyles";

    public static Uri buildLifestyleIdUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static Uri buildLifestyleDayUri(long dayTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("day")
                .appendPath(String.valueOf(dayTime))
                .build();
    }

    /**
     * Builds the range form lifestyles/between/{start}/{end}; for example 10 and 20 give the
     * segments "between", "10" and "20". The bounds are written in argument order.
     */
    public static Uri buildLifestyleUri(long firstDayStartTime,
                                        long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }

    /**
     * On a day or between URI this returns the literal "day" or "between", not an id.
     */
    public static String getLifestyleId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
