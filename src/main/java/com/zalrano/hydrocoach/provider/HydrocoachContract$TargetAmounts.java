/*
 * Holds target amount URIs and MIME types with three addressing forms: an id after
 * "target_amounts", a single day time after "day", and start and end times after "between".
 * getTargetAmountId returns path segment 1, which is an id only on URIs from
 * buildTargetAmountIdUri.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$TargetAmountsColumns;

/**
 * Target amount entries.
 */
public class HydrocoachContract$TargetAmounts implements BaseColumns, HydrocoachContractBase$SyncColumns,
        HydrocoachContractBase$TargetAmountsColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("target_amounts").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.target_amount";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.target_amount";

    public static Uri buildTargetAmountIdUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * The day time is written with String.valueOf, so 86400000 becomes the segment "86400000", and
     * a negative value keeps its minus sign.
     */
    public static Uri buildTargetAmountDayUri(long dayTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("day")
                .appendPath(String.valueOf(dayTime))
                .build();
    }

    /**
     * The result has four segments, for example target_amounts/between/0/86400000 for 0 and
     * 86400000.
     */
    public static Uri buildTargetAmountBetweenUri(long firstDayStartTime,
                                                  long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }

    public static String getTargetAmountId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
