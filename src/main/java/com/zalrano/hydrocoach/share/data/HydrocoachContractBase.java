package com.zalrano.hydrocoach.share.data;

/**
 * Path segment names for content URIs.
 */
public class HydrocoachContractBase {
    protected static final String PATH_DRINK_LOGS = "drink_logs";
    protected static final String PATH_CUP_SIZES = "cup_sizes";
    protected static final String PATH_SPORT_HYDRATIONS = "sport_hydrations";
    protected static final String PATH_SPORT_LOGS = "sport_logs";
    protected static final String PATH_SUM = "sum";
    /**
     * The value is "group", not the constant's name.
     */
    protected static final String PATH_GROUP_BY_DAY_OF_WEEK = "group";
    protected static final String PATH_SUM_INTAKE_DAY = "sum_intake_day";
    protected static final String PATH_REMINDING_TIMES = "reminding_times";
    protected static final String PATH_CUP_TYPES = "cup_types";
    protected static final String PATH_BLOG_POSTS = "blog_posts";
    protected static final String PATH_LIFESTYLES = "lifestyles";
    protected static final String PATH_WEATHER = "weather";
    protected static final String PATH_TARGET_AMOUNTS = "target_amounts";
    protected static final String PATH_BETWEEN = "between";
    protected static final String PATH_WEIGHTS = "weights";
    protected static final String PATH_PAGINATOR = "paginator";
    protected static final String PATH_DAILY_TARGETS = "daily_targets";
    protected static final String PATH_DAY = "day";

    /**
     * Segments used for data exchanged with the wearable.
     */
    protected static final String PATH_WEAR_SETTINGS = "settings";
    protected static final String PATH_WEAR_CURRENT_ACCOUNT = "current_account";
    protected static final String PATH_WEAR_DRINK_NOTIFICATION = "drink_notification";
    protected static final String PATH_WEAR_PHONE_SETUP_DONE = "phone_setup_done";
    /**
     * Only this path is public. The others are visible just to subclasses and this package.
     */
    public static final String PATH_WEAR_INITIAL_SYNC = "initial_sync";
}
