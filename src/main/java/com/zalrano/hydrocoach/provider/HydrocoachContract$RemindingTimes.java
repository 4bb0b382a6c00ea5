/*
 * Holds the reminding time table's content URI, MIME types, default sort and id URI pair:
 * buildRemindingTimeUri appends an id after "reminding_times", and getRemindingTimeId reads path
 * segment 1 back.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$RemindingTimesColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Reminding time entries.
 */
public class HydrocoachContract$RemindingTimes implements BaseColumns, HydrocoachContractBase$RemindingTimesColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("reminding_times").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.reminding_time";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.reminding_time";

    /**
     * Sorts on the "_id" column that BaseColumns._ID names, ascending by row id.
     */
    public static final String DEFAULT_SORT = "_id ASC";

    /**
     * The id is appended with Uri.Builder.appendPath, which encodes it, so getPathSegments returns
     * it decoded.
     */
    public static Uri buildRemindingTimeUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static String getRemindingTimeId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
