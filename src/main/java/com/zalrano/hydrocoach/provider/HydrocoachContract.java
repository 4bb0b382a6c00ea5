/*
 * Defines the content provider contract: the authority, the base content URI, five query-parameter
 * flags and a nested class per table. Each flag has an add method that returns a new URI with
 * key=true appended, and a has method that checks whether the value is exactly "true". Each nested
 * class derives its CONTENT_URI from BASE_CONTENT_URI plus one table segment, so every table URI
 * shares the authority. Its builders append further segments, and the matching get*Id methods take
 * them apart by position.
 */
package com.zalrano.hydrocoach.provider;

import android.content.ContentResolver;
import android.provider.BaseColumns;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase;

/**
 * Contract for the Hydrocoach content provider: authority, base URI and query parameter helpers.
 */
public class HydrocoachContract extends HydrocoachContractBase {

    public static final String CONTENT_AUTHORITY = "com.zalrano.hydrocoach.pro";
    /**
     * These are the query-parameter keys for the add/has pairs below. Each flag counts as set only
     * when its value is the string "true".
     */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
    public static final String HARD_DELETE = "hard_delete";
    public static final String SUPPRESS_OBSERVER_CALL = "suppress_observer_call";
    public static final String SUPPRESS_SHEALTH_SYNC = "suppress_shealth_sync";
    public static final String SUPPRESS_WEAR_SYNC = "suppress_wear_sync";

    /**
     * Built with Uri.parse, so it is not a compile-time constant. A nested class reading it
     * triggers this class's static initialization first, so the field is ready before any
     * CONTENT_URI is built.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Private, so the class cannot be instantiated from outside; all of its members are static.
     */
    private HydrocoachContract() {
    }

    public static Uri getUpgradeToVersionIntakeUri() {
        return BASE_CONTENT_URI.buildUpon()
                .appendPath("upgrade_ver_intake_bug")
                .build();
    }

    /**
     * Appends caller_is_syncadapter=true to whatever query the URI already has. Calling it twice
     * adds the key twice, which hasCallerIsSyncAdapterParameter still reads as true because
     * getQueryParameter returns the first value.
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * TextUtils.equals accepts null, so a URI without the parameter yields false. Values such as
     * "TRUE" or "1" also yield false.
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(CALLER_IS_SYNCADAPTER));
    }

    /**
     * Returns a new URI and leaves the argument unchanged, since Uri is immutable; callers must
     * use the return value.
     */
    public static Uri addHardDeleteParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(HARD_DELETE, "true").build();
    }

    /**
     * Reads only the HARD_DELETE key; a URI produced by addHardDeleteParameter returns true.
     */
    public static boolean hasHardDeleteParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(HARD_DELETE));
    }

    /**
     * Appends suppress_observer_call=true, keeping the input's path and any earlier query
     * parameters.
     */
    public static Uri addSuppressObserverCallParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_OBSERVER_CALL, "true").build();
    }

    public static boolean hasSuppressObserverCallParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(SUPPRESS_OBSERVER_CALL));
    }

    /**
     * Adds suppress_shealth_sync=true. The add methods can be chained:
     * addSuppressWearSyncParameter(addSuppressSHealthSyncParameter(uri)) carries both keys.
     */
    public static Uri addSuppressSHealthSyncParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_SHEALTH_SYNC, "true").build();
    }

    public static boolean hasSuppressSHealthSyncParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(SUPPRESS_SHEALTH_SYNC));
    }

    public static Uri addSuppressWearSyncParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_WEAR_SYNC, "true").build();
    }

    /**
     * Reads only SUPPRESS_WEAR_SYNC, so other flags on the same URI do not affect the result.
     */
    public static boolean hasSuppressWearSyncParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(SUPPRESS_WEAR_SYNC));
    }

    /**
     * Blog post entries.
     */
    public static class BlogPosts implements BaseColumns, HydrocoachContractBase.BlogPostColumns,
            HydrocoachContractBase.NonSyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("blog_posts").build();

        /**
         * CURSOR_DIR_BASE_TYPE is "vnd.android.cursor.dir", so this value is
         * "vnd.android.cursor.dir/vnd.hydrocoach.blog_post". CONTENT_ITEM_TYPE uses the
         * "vnd.android.cursor.item" base.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.blog_post";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.blog_post";

        /**
         * A sort clause that puts the highest posted_at first.
         */
        public static final String DEFAULT_SORT = "posted_at DESC";

        public static Uri buildBlogPostUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Produces blog_posts/paginator/{page}/{pageSize}/{lastPostedAt}; for example page 3,
         * pageSize 10 and "x" give the segments "paginator", "3", "10" and "x". lastPostedAt is
         * appended as given and encoded by appendPath.
         */
        public static Uri buildBlogPostPaginatorUri(int page, int pageSize, String lastPostedAt) {
            return CONTENT_URI.buildUpon()
                    .appendPath("paginator")
                    .appendPath(String.valueOf(page))
                    .appendPath(String.valueOf(pageSize))
                    .appendPath(lastPostedAt)
                    .build();
        }

        /**
         * Returns path segment 1: the id for URIs from buildBlogPostUri, but the literal
         * "paginator" for paginator URIs.
         */
        public static String getBlogPostId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Cup size entries.
     */
    public static class CupSizes implements BaseColumns, HydrocoachContractBase.CupSizesColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_sizes").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.cup_size";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.cup_size";

        /**
         * Puts the smallest amount first; SORT_BY_CREATED_AT gives the alternative order, with the
         * newest created first.
         */
        public static final String DEFAULT_SORT = "amount ASC";
        public static final String SORT_BY_CREATED_AT = "client_created_at DESC";

        public static Uri buildCupSizeUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * For cup_sizes/12 the segments are ["cup_sizes", "12"], so this returns "12".
         */
        public static String getCupSizeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Cup type entries.
     */
    public static class CupTypes implements BaseColumns, HydrocoachContractBase.CupTypeColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("cup_types").build();

        /**
         * The directory subtype is "vnd.hydrocoach.cup_types" while the item subtype is
         * "vnd.hydrocoach.cup_type"; code that compares MIME types must use these exact strings.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.cup_types";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.cup_type";

        /**
         * Puts the largest default_amount_ml first.
         */
        public static final String DEFAULT_SORT = "default_amount_ml DESC";

        public static Uri buildCupTypeUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Throws IndexOutOfBoundsException when the URI has only the table segment, as CONTENT_URI
         * itself does.
         */
        public static String getCupTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Addresses daily targets only by time: a single day under "day" or a range under "between".
     * It has no id builder, id extractor or default sort, and does not implement BaseColumns.
     */
    public static class DailyTargets {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("daily_targets").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.daily_targets";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.daily_targets";

        /**
         * A dayTime of 1000 gives daily_targets/day/1000.
         */
        public static Uri buildDailyTargetDayUri(long dayTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("day")
                    .appendPath(String.valueOf(dayTime))
                    .build();
        }

        public static Uri buildDailyTargetsBetweenUri(long firstDayStartTime,
                                                      long lastDayEndTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("between")
                    .appendPath(String.valueOf(firstDayStartTime))
                    .appendPath(String.valueOf(lastDayEndTime))
                    .build();
        }
    }

    /**
     * Drink log entries.
     */
    public static class DrinkLogs implements BaseColumns, HydrocoachContractBase.DrinkLogsColumns,
            HydrocoachContractBase.SHealthColumns, HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("drink_logs").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.drink_log";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.drink_log";

        /**
         * Puts the oldest client_created_at first; SORT_BY_INTAKE_DATE_TIME orders by
         * intake_date_time instead.
         */
        public static final String DEFAULT_SORT = "client_created_at ASC";
        public static final String SORT_BY_INTAKE_DATE_TIME = "intake_date_time ASC";

        public static Uri buildDrinkLogUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        public static String getDrinkLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        /**
         * For example, 100 and 200 give drink_logs/between/100/200. The bounds are written in
         * argument order without checks.
         */
        public static Uri buildDrinkLogsBetweenUri(long firstDayStartTime,
                                                   long lastDayEndTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("between")
                    .appendPath(String.valueOf(firstDayStartTime))
                    .appendPath(String.valueOf(lastDayEndTime))
                    .build();
        }

        /**
         * Adds a fifth segment "group" after the range, so this URI differs from
         * buildDrinkLogsBetweenUri only by its segment count. getDrinkLogId on it returns
         * "between".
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
         * Uses the same shape as buildDrinkLogsBetweenUri, with bounds taken from getMillis of the
         * diary day's start and end times. A null diaryDay throws NullPointerException.
         */
        public static Uri buildDrinkLogsOfDayUri(DiaryDay diaryDay) {
            return CONTENT_URI.buildUpon()
                    .appendPath("between")
                    .appendPath(String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()))
                    .appendPath(String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()))
                    .build();
        }
    }

    /**
     * Lifestyle entries.
     */
    public static class Lifestyles implements BaseColumns, HydrocoachContractBase.LifestyleColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("lifestyles").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.lifestyles";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.lifestyles";

        /**
         * Builds the id form lifestyles/{id}, the only form on which getLifestyleId returns an id.
         */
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
         * Builds the range form lifestyles/between/{start}/{end}, with the bounds in argument
         * order.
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
         * On a day or between URI this returns "day" or "between".
         */
        public static String getLifestyleId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Reminding time entries.
     */
    public static class RemindingTimes implements BaseColumns, HydrocoachContractBase.RemindingTimesColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("reminding_times").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.reminding_time";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.reminding_time";

        /**
         * Sorts ascending by the "_id" column that BaseColumns._ID names.
         */
        public static final String DEFAULT_SORT = "_id ASC";

        /**
         * The id is encoded by appendPath, and getRemindingTimeId gets it back decoded through
         * getPathSegments.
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

    /**
     * Sport hydration entries.
     */
    public static class SportHydrations implements BaseColumns, HydrocoachContractBase.SportHydrationsColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_hydrations").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_hydration";

        public static final String DEFAULT_SORT = "name ASC";

        /**
         * Builds sport_hydrations/{id}, which getSportHydrationId reads back.
         */
        public static Uri buildSportHydrationUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        public static String getSportHydrationId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Sport log entries.
     */
    public static class SportLogs implements BaseColumns, HydrocoachContractBase.SportLogsColumns,
            HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("sport_logs").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.sport_log";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.sport_log";

        /**
         * Puts the oldest client_created_at first, the same order DrinkLogs uses by default.
         */
        public static final String DEFAULT_SORT = "client_created_at ASC";

        public static Uri buildSportLogUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Returns path segment 1, the id that buildSportLogUri appended.
         */
        public static String getSportLogId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Target amount entries.
     */
    public static class TargetAmounts implements BaseColumns, HydrocoachContractBase.SyncColumns,
            HydrocoachContractBase.TargetAmountsColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("target_amounts").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.target_amount";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.target_amount";

        /**
         * Builds the id form target_amounts/{id}, the only form on which getTargetAmountId returns
         * an id.
         */
        public static Uri buildTargetAmountIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Builds the day form, for example target_amounts/day/86400000 for 86400000.
         */
        public static Uri buildTargetAmountDayUri(long dayTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("day")
                    .appendPath(String.valueOf(dayTime))
                    .build();
        }

        /**
         * Builds the range form with four segments; the bounds are written in argument order.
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

    /**
     * Weather entries.
     */
    public static class Weather implements BaseColumns, HydrocoachContractBase.SyncColumns,
            HydrocoachContractBase.WeatherColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weather").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weather";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weather";

        /**
         * Builds the id form weather/{id}, which getWeatherId reads back.
         */
        public static Uri buildWeatherIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        public static Uri buildWeatherDayUri(long dayTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("day")
                    .appendPath(String.valueOf(dayTime))
                    .build();
        }

        /**
         * For example, 0 and 3600000 give weather/between/0/3600000.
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
         * Segment 1 is the id only for id URIs; on a day or between URI it is "day" or "between".
         */
        public static String getWeatherId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Weight entries.
     */
    public static class Weights implements BaseColumns, HydrocoachContractBase.WeightsColumns,
            HydrocoachContractBase.FitbitWeightColumns, HydrocoachContractBase.SHealthWeightColumns,
            HydrocoachContractBase.GoogleFitColumns, HydrocoachContractBase.SyncColumns {
        public static final Uri CONTENT_URI = HydrocoachContract.BASE_CONTENT_URI.buildUpon().appendPath("weights").build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.hydrocoach.weight";
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.hydrocoach.weight";

        public static Uri buildWeightIdUri(String id) {
            return CONTENT_URI.buildUpon()
                    .appendPath(id)
                    .build();
        }

        /**
         * Builds the day form weights/day/{dayTime}.
         */
        public static Uri buildWeightDayUri(long dayTime) {
            return CONTENT_URI.buildUpon()
                    .appendPath("day")
                    .appendPath(String.valueOf(dayTime))
                    .build();
        }

        /**
         * Builds the range form weights/between/{start}/{end}.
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
         * Throws IndexOutOfBoundsException on CONTENT_URI itself, which has only one segment.
         */
        public static String getWeightId(Uri uri) {
            return uri.getPathSegments().get(1);
        }
    }
}
