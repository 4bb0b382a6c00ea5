/*
 * Holds weight URIs and MIME types for a class that implements BaseColumns plus five column
 * interfaces. Rows are addressed by id, by a single day time under "day", or by a start and end
 * time under "between". getWeightId reads path segment 1 back.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$FitbitWeightColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$GoogleFitColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SHealthWeightColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$WeightsColumns;

/**
 * Weight entries.
 */
public class HydrocoachContract$Weights implements BaseColumns, HydrocoachContractBase$WeightsColumns,
        HydrocoachContractBase$FitbitWeightColumns, HydrocoachContractBase$SHealthWeightColumns,
        HydrocoachContractBase$GoogleFitColumns, HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weights").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weight";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weight";

    /**
     * A weight id "w1" gives weights/w1, whose segments are ["weights", "w1"].
     */
    public static Uri buildWeightIdUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static Uri buildWeightDayUri(long dayTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("day")
                .appendPath(String.valueOf(dayTime))
                .build();
    }

    /**
     * Yields weights/between/{start}/{end}, four segments, for example weights/between/100/200 for
     * 100 and 200.
     */
    public static Uri buildWeightBetweenUri(long firstDayStartTime,
                                            long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }

    /**
     * Valid only for URIs from buildWeightIdUri: on a day or between URI it returns "day" or
     * "between". With fewer than two segments, List.get throws IndexOutOfBoundsException.
     */
    public static String getWeightId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
