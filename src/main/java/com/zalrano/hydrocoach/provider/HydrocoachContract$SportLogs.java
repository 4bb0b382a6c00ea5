/*
 * Holds the sport log table's content URI, MIME types, default sort and id URI pair:
 * buildSportLogUri appends the id after "sport_logs", and getSportLogId returns path segment 1.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SportLogsColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Sport log entries.
 */
public class HydrocoachContract$SportLogs implements BaseColumns, HydrocoachContractBase$SportLogsColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_logs").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_log";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_log";

    /**
     * Puts the oldest client_created_at first.
     */
    public static final String DEFAULT_SORT = "client_created_at ASC";

    public static Uri buildSportLogUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Throws IndexOutOfBoundsException if the URI has only the table segment.
     */
    public static String getSportLogId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
