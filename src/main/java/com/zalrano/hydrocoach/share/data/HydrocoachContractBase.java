/*
 * The shared contract of URI path segments and column-name interfaces. The PATH_ constants are
 * protected, so only subclasses and code in this package can reach them; PATH_WEAR_INITIAL_SYNC is
 * the one public segment. The nested interfaces group column names by table or feature. Each one
 * repeats, string for string, a top-level HydrocoachContractBase$ interface in this package, so
 * renaming a column means editing both copies.
 */
package com.zalrano.hydrocoach.share.data;

public class HydrocoachContractBase {
    /**
     * Eight of these segments equal table names in HydrocoachDatabase$Tables: drink_logs,
     * cup_sizes, cup_types, blog_posts, lifestyles, weather, target_amounts and weights.
     * sport_hydrations, sport_logs and reminding_times have no entry there.
     */
    protected static final String PATH_DRINK_LOGS = "drink_logs";
    protected static final String PATH_CUP_SIZES = "cup_sizes";
    protected static final String PATH_SPORT_HYDRATIONS = "sport_hydrations";
    protected static final String PATH_SPORT_LOGS = "sport_logs";
    /**
     * sum, group, sum_intake_day, between, paginator and day are not table names in
     * HydrocoachDatabase$Tables.
     */
    protected static final String PATH_SUM = "sum";
    /**
     * The segment is the short string group, not the constant's longer name, so URIs contain only
     * group.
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
     * The wear segments carry no wear prefix in their values: settings, current_account,
     * drink_notification, phone_setup_done and initial_sync.
     */
    protected static final String PATH_WEAR_SETTINGS = "settings";
    protected static final String PATH_WEAR_CURRENT_ACCOUNT = "current_account";
    protected static final String PATH_WEAR_DRINK_NOTIFICATION = "drink_notification";
    protected static final String PATH_WEAR_PHONE_SETUP_DONE = "phone_setup_done";
    /**
     * Unlike every other segment this one is public, so code outside the package and its
     * subclasses can use it.
     */
    public static final String PATH_WEAR_INITIAL_SYNC = "initial_sync";

    /**
     * CATEGORIES names the singular column category, and IMG_LOCAL_PATH names img_path; write SQL
     * using the string values, not the constant names.
     */
    public interface BlogPostColumns {
        String TITLE = "title";
        String POSTED_AT = "posted_at";
        String CATEGORIES = "category";
        String AUTHOR = "author";
        String CONTENT = "content";
        String IMG_URL = "img_url";
        String IMG_LOCAL_PATH = "img_path";
        String LINK_TO_POST = "link_to_post";
        String LINK_TO_RSS_COMMENTS = "link_to_rss_comments";
        String IS_READ = "is_read";
        String IS_FAVORITE = "is_favorite";
        String LANGUAGE = "language";
        String IMAGE_WIDTH = "image_width";
        String IMAGE_HEIGHT = "image_height";
    }

    /**
     * The column really is spelled is_favorit, so queries must use that spelling as it stands.
     */
    public interface CupSizesColumns {
        String COLOR = "color";
        String TITLE = "title";
        String HYDRATION_FACTOR = "hydration_factor";
        String AMOUNT = "amount";
        String UNIT_TYPE_ID = "unit_type_id";
        String USE_COUNT = "use_count";
        String IS_FAVORIT = "is_favorit";
        String IS_STANDARD = "is_standard";
        String CUP_THEME_ID = "cup_theme_id";
        String CUP_TYPE_ID = "cup_type_id";
        String MAX_AMOUNT_FLOZ = "max_amount_floz";
        String MAX_AMOUNT_ML = "max_amount_ml";
    }

    /**
     * Default and maximum amounts are stored in separate ml and fl oz columns.
     */
    public interface CupTypeColumns {
        String MAX_CLIP_LEVEL = "max_clip_level";
        String MIN_CLIP_LEVEL = "min_clip_level";
        String USE_COUNT = "use_count";
        String DEFAULT_AMOUNT_ML = "default_amount_ml";
        String MAX_AMOUNT_FLOZ = "max_amount_floz";
        String MAX_AMOUNT_ML = "max_amount_ml";
        String DEFAULT_AMOUNT_FLOZ = "default_amount_floz";
    }

    /**
     * Reuses the cup size strings for color, title, hydration factor, theme, type and maximums, so
     * the same names appear in both tables.
     */
    public interface DrinkLogsColumns {
        String AMOUNT = "amount";
        String COLOR = "color";
        String TITLE = "title";
        String HYDRATION_FACTOR = "hydration_factor";

        String INTAKE_DATE_TIME = "intake_date_time";
        String CUP_THEME_ID = "cup_theme_id";
        String CUP_TYPE_ID = "cup_type_id";
        String MAX_AMOUNT_FLOZ = "max_amount_floz";
        String MAX_AMOUNT_ML = "max_amount_ml";

        String WEAR_ID = "wear_id";
    }

    /**
     * A pair of time and from_ columns; GoogleFitColumns and SHealthWeightColumns follow the same
     * pattern.
     */
    public interface FitbitWeightColumns {
        String FITBIT_TIME = "fitbit_time";
        String FROM_FITBIT = "from_fitbit";
    }

    public interface GoogleFitColumns {
        String GOOGLE_FIT_TIME = "google_fit_time";
        String FROM_GOOGLE_FIT = "from_google_fit";
    }

    /**
     * INTERNAL_STATUS_CODE's constant name and its column value, internal_error_code, differ.
     */
    public interface InitialSyncColumns {
        String INITIAL_SYNC_DONE = "initial_sync_done";
        String UPDATED_AT = "updated_at";
        String INTERNAL_STATUS_CODE = "internal_error_code";
    }

    /**
     * Success is 0, and each error is a nonzero multiple of 10.
     */
    public interface InitialSyncStatusCodes {
        int STATUS_CODE_ERROR_UNKNOWN = 10;
        int STATUS_CODE_ERROR_NOT_AUTHENTICATED = 20;
        int STATUS_CODE_ERROR_NO_SETUP_ON_PHONE = 30;
        int STATUS_CODE_SUCCESS = 0;
    }

    public interface LifestyleColumns {
        String LIFESTYLE = "lifestyle";
    }

    /**
     * The same two strings as SyncColumns.CLIENT_CREATED_AT and CLIENT_UPDATED_AT.
     */
    public interface NonSyncColumns {
        String CLIENT_CREATED_AT = "client_created_at";
        String CLIENT_UPDATED_AT = "client_updated_at";
    }

    public interface PhoneSetupDoneColumns {
        String PHONE_SETUP_DONE = "phone_setup_done";
    }

    /**
     * The _STRING suffix exists only in the constant names; the columns are start_time and
     * end_time.
     */
    public interface RemindingTimesColumns {
        String DAY_OF_WEEK = "day_of_week";
        String START_TIME_STRING = "start_time";
        String END_TIME_STRING = "end_time";
    }

    /**
     * Four columns, all prefixed shealth_.
     */
    public interface SHealthColumns {
        String SHEALTH_CREATE_TIME = "shealth_create_time";
        String SHEALTH_UPDATE_TIME = "shealth_update_time";
        String SHEALTH_SYNC_STATE = "shealth_sync_state";
        String SHEALTH_UNIQUE_ID = "shealth_unique_id";
    }

    public interface SHealthWeightColumns {
        String SHEALTH_TIME = "shealth_time";
        String FROM_SHEALTH = "from_shealth";
    }

    public interface SportHydrationsColumns {
        String NAME = "name";
        String HYDRATION_PER_MINUTE = "hydration_per_minute";
        String ICON_PATH = "icon_path";
        String IS_STANDARD = "is_standard";
    }

    /**
     * SPORT_HYDRATION_ID maps to the column sport_hydration_id.
     */
    public interface SportLogsColumns {
        String SPORT_HYDRATION_ID = "sport_hydration_id";
        String UNIT_TYPE_ID = "unit_type_id";
        String DURATION = "duration";
        String TOTAL_HYDRATION = "total_hydration";
    }

    /**
     * Server metadata plus is_deleted and sync_retries; the client timestamp strings duplicate
     * those in NonSyncColumns.
     */
    public interface SyncColumns {
        String SERVER_OWNER = "server_owner";
        String SERVER_CREATED_AT = "server_created_at";
        String SERVER_UPDATED_AT = "server_updated_at";
        String CLIENT_CREATED_AT = "client_created_at";
        String CLIENT_UPDATED_AT = "client_updated_at";
        String SERVER_ID = "server_id";
        String SERVER_CREATED_BY = "server_created_by";
        String SERVER_UPDATED_BY = "server_updated_by";
        String IS_DELETED = "is_deleted";

        String SYNC_RETRIES = "sync_retries";
    }

    /**
     * Weather, lifestyle and weight each have an amount column and an is_static column, and amount
     * is a separate column.
     */
    public interface TargetAmountsColumns {
        String WEATHER_IS_STATIC = "weather_is_static";
        String LIFESTYLE_IS_STATIC = "lifestyle_is_static";
        String WEIGHT_IS_STATIC = "weight_is_static";

        String WEATHER_AMOUNT = "weather_amount";
        String LIFESTYLE_AMOUNT = "lifestyle_amount";
        String WEIGHT_AMOUNT = "weight_amount";
        String AMOUNT = "amount";
    }

    public interface WearCurrentAccountColumns {
        String ACCOUNT = "account";
    }

    /**
     * Two cup groups with first_ and second_ prefixes; the favorite columns are first_is_favorit
     * and second_is_favorit, without _cup_, and the ID constants map to the *_cup_size_id columns.
     */
    public interface WearDrinkNotificationColumns {
        String TITLE = "title";
        String CONTENT = "content";
        String DRINK_REMINDER_LEVEL = "drink_reminder_level";

        String FIRST_CUP_TITLE = "first_cup_title";
        String FIRST_CUP_AMOUNT = "first_cup_amount";
        String FIRST_CUP_COLOR = "first_cup_color";
        String FIRST_CUP_ID = "first_cup_size_id";
        String FIRST_CUP_HYDRATION_FACTOR = "first_cup_hydration_factor";
        String FIRST_CUP_CUP_THEME_ID = "first_cup_cup_theme_id";
        String FIRST_CUP_CUP_TYPE_ID = "first_cup_cup_type_id";
        String FIRST_CUP_MAX_AMOUNT_FLOZ = "first_cup_max_amount_floz";
        String FIRST_CUP_MAX_AMOUNT_ML = "first_cup_max_amount_ml";
        String FIRST_CUP_IS_FAVORIT = "first_is_favorit";
        String FIRST_CUP_USE_COUNT = "first_cup_use_count";

        String SECOND_CUP_TITLE = "second_cup_title";
        String SECOND_CUP_AMOUNT = "second_cup_amount";
        String SECOND_CUP_COLOR = "second_cup_color";
        String SECOND_CUP_ID = "second_cup_size_id";
        String SECOND_CUP_HYDRATION_FACTOR = "second_cup_hydration_factor";
        String SECOND_CUP_CUP_THEME_ID = "second_cup_cup_theme_id";
        String SECOND_CUP_CUP_TYPE_ID = "second_cup_cup_type_id";
        String SECOND_CUP_MAX_AMOUNT_FLOZ = "second_cup_max_amount_floz";
        String SECOND_CUP_MAX_AMOUNT_ML = "second_cup_max_amount_ml";
        String SECOND_CUP_IS_FAVORIT = "second_is_favorit";
        String SECOND_CUP_USE_COUNT = "second_cup_use_count";

        String UNIT_TYPE_ID = "unit_type_id";
    }

    /**
     * _ID is id, not the _id of Android's BaseColumns.
     */
    public interface WearIdColumns {
        String _ID = "id";
    }

    /**
     * DEFAULT_CUP_ID maps to default_cup_size_id.
     */
    public interface WearSettingsColumns {
        String TARGET_AMOUNT = "target_amount";
        String UNIT_TYPE_ID = "unit_type_id";
        String DEFAULT_CUP_ID = "default_cup_size_id";
    }

    public interface WeatherColumns {
        String TEMPERATURE = "temperature";
        String HUMIDITY = "humidity";
    }

    public interface WeightsColumns {
        String WEIGHT = "weight";
    }
}
