/*
 * Holds the sport hydration table's content URI, MIME types, a name-ordered default sort, and the
 * id URI pair built by buildSportHydrationUri and read back by getSportHydrationId.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SportHydrationsColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;

/**
 * Sport hydration entries.
 */
public class HydrocoachContract$SportHydrations implements BaseColumns, HydrocoachContractBase$SportHydrationsColumns,
        HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_hydrations").build();

    /**
     * Resolves to "vnd.android.cursor.dir/vnd.hydrocoach.sport_hydration". CONTENT_ITEM_TYPE uses
     * the "vnd.android.cursor.item" base with the same subtype.
     */
    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";

    public static final String DEFAULT_SORT = "name ASC";

    public static Uri buildSportHydrationUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Returns path segment 1, for example "abc" for sport_hydrations/abc.
     */
    public static String getSportHydrationId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
