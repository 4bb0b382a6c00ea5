/*
 * Holds the cup type table's content URI, MIME types, default sort and id URI pair:
 * buildCupTypeUri appends the id, and getCupTypeId reads path segment 1 back.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$CupTypeColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Cup type entries.
 */
public class HydrocoachContract$CupTypes implements BaseColumns, HydrocoachContractBase$CupTypeColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_types").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.cup_types";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.cup_type";

    public static final String DEFAULT_SORT = "default_amount_ml DESC";

    public static Uri buildCupTypeUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static String getCupTypeId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
