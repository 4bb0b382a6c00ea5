/*
 * Holds weather URIs and MIME types. Rows are addressed by id, by one day time under "day", or by
 * a start and end time under "between". getWeatherId reads path segment 1 back, so it matches only
 * URIs from buildWeatherIdUri.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$SyncColumns;
import com.zalrano.hydrocoach.share.data.HydrocoachContractBase$WeatherColumns;

/**
 * Weather entries.
 */
public class HydrocoachContract$Weather implements BaseColumns, HydrocoachContractBase$SyncColumns,
        HydrocoachContractBase$WeatherColumns {
    public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weather").build();

    public static final String CONTENT_TYPE =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weather";
    public static final String CONTENT_ITEM_TYPE =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weather";

    public static Uri buildWeatherIdUri(String id) {
        return CONTENT_URI.buildUpon()
                .appendPath(id)
                .build();
    }

    /**
     * Yields weather/day/{dayTime}, for example weather/day/1000 for 1000.
     */
    public static Uri buildWeatherDayUri(long dayTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("day")
                .appendPath(String.valueOf(dayTime))
                .build();
    }

    /**
     * Yields weather/between/{start}/{end}. The two bounds are written in argument order and are
     * neither swapped nor checked.
     */
    public static Uri buildWeatherBetweenUri(long firstDayStartTime,
                                             long lastDayEndTime) {
        return CONTENT_URI.buildUpon()
                .appendPath("between")
                .appendPath(String.valueOf(firstDayStartTime))
                .appendPath(String.valueOf(lastDayEndTime))
                .build();
    }

    /**
     * For weather/day/1000 this returns "day", not an id.
     */
    public static String getWeatherId(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
