package com.zalrano.hydrocoach.provider;

import android.net.Uri;
import android.text.TextUtils;

import com.zalrano.hydrocoach.share.data.HydrocoachContractBase;

/**
 * Contract for the Hydrocoach content provider: authority, base URI and query parameter helpers.
 */
public class HydrocoachContract extends HydrocoachContractBase {

    /**
     * Must equal the authority the provider is registered under. Every CONTENT_URI in the nested
     * contracts is built from it.
     */
    public static final String CONTENT_AUTHORITY = "com.zalrano.hydrocoach.pro";
    /**
     * Query parameter names for the flags below. A flag counts as set only when its value is
     * exactly "true".
     */
    public static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";
    public static final String HARD_DELETE = "hard_delete";
    public static final String SUPPRESS_OBSERVER_CALL = "suppress_observer_call";
    public static final String SUPPRESS_SHEALTH_SYNC = "suppress_shealth_sync";
    public static final String SUPPRESS_WEAR_SYNC = "suppress_wear_sync";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    private HydrocoachContract() {
    }

    public static Uri getUpgradeToVersionIntakeUri() {
        return BASE_CONTENT_URI.buildUpon()
                .appendPath("upgrade_ver_intake_bug")
                .build();
    }

    /**
     * Returns a new URI and leaves the argument unchanged. Adding the flag twice appends a second
     * copy, which is harmless because both copies read "true".
     */
    public static Uri addCallerIsSyncAdapterParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(CALLER_IS_SYNCADAPTER, "true").build();
    }

    /**
     * False when the parameter is absent (null) or holds any other value, such as "1" or "TRUE".
     */
    public static boolean hasCallerIsSyncAdapterParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(CALLER_IS_SYNCADAPTER));
    }

    public static Uri addHardDeleteParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(HARD_DELETE, "true").build();
    }

    public static boolean hasHardDeleteParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(HARD_DELETE));
    }

    public static Uri addSuppressObserverCallParameter(Uri uri) {
        return uri.buildUpon().appendQueryParameter(SUPPRESS_OBSERVER_CALL, "true").build();
    }

    public static boolean hasSuppressObserverCallParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(SUPPRESS_OBSERVER_CALL));
    }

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

    public static boolean hasSuppressWearSyncParameter(Uri uri) {
        return TextUtils.equals("true",
                uri.getQueryParameter(SUPPRESS_WEAR_SYNC));
    }
}
