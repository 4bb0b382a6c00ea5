/*
 * Holds drink log URIs, MIME types and sort orders. Rows are addressed either by id, which
 * getDrinkLogId reads back from path segment 1, or by a time range under "between". The range can
 * carry a trailing "group" segment, and a DiaryDay can supply the two bounds.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$DrinkLogsColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SHealthColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;

/**
 * Drink log entries.
 */
public class HydrocoachContract$DrinkLogs implements BaseColumns, HydrocoachContractBase$DrinkLogsColumns,
        HydrocoachContractBase$SHealthColumns, HydrocoachContractBase$SyncColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("drink_logs").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.drink_log";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.drink_log";

    public static final String DEFAULT_SORT = "client_created_at ASC";
    /**
     * An alternative to DEFAULT_SORT that orders rows by intake_date_time ascending rather than by
     * client_created_at.
     */
    public static final String SORT_BY_INTAKE_DATE_TIME = "intake_date_time ASC";

    public static Uri buildDrinkLogUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    public static String getDrinkLogId(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public static Uri buildDrinkLogsBetweenUri(long firstDayStartTime,
                                               long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }

    /**
     * Uses the same path as buildDrinkLogsBetweenUri plus a fifth segment "group", for example
     * drink_logs/between/100/200/group. The two shapes differ only in their segment count.
     */
    public static Uri buildDrinkLogsGroupedByDayOfWeekUri(long firstDayStartTime,
                                                          long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .appendPath("group")
                .build();
    }

    /**
     * Produces exactly the buildDrinkLogsBetweenUri shape, taking the bounds from the diary day's
     * start and end times in milliseconds. A null diaryDay throws NullPointerException.
     */
    public static Uri buildDrinkLogsOfDayUri(DiaryDay diaryDay) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()))
                .appendPath(String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()))
                .build();
    }
}
