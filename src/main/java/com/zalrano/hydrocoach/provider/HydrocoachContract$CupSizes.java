/*
 * Holds the cup size table's content URI, MIME types, two sort orders and an id round trip:
 * buildCupSizeUri appends the id after "cup_sizes", and getCupSizeId reads it back from path
 * segment 1.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$CupSizesColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Cup size entries.
 */
public class HydrocoachContract$CupSizes implements BaseColumns, HydrocoachContractBase$CupSizesColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_sizes").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.cup_size";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.cup_size";

    public static final String DEFAULT_SORT = "amount ASC";
    /**
     * An alternative to DEFAULT_SORT that orders rows by client_created_at with the newest first,
     * instead of by amount ascending.
     */
    public static final String SORT_BY_CREATED_AT = "client_created_at DESC";

    public static Uri buildCupSizeUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static String getCupSizeId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
