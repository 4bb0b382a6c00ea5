/*
 * Static accessors for app-wide flags and per-widget pages in the default SharedPreferences, plus
 * account switching and bulk preference copying. setCurrentAccount sends the new name through
 * CurrentAccountHolder and invalidates AccountPreferences. For a value that is not authenticated,
 * it also resets the wear sync flag and may notify the watch. A stored set of URI strings works as
 * a one-shot marker: addSuppressDataListenerOnPhoneUri adds an entry, and
 * suppressDataListenerOnPhonePath consumes it.
 */
package com.zalrano.hydrocoach.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zalrano.hydrocoach.share.utils.BaseAccountUtils;
import com.zalrano.hydrocoach.util.WearUtils;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PreferenceHepler {

	/**
	 * CurrentAccountHolder also reads and writes this key directly.
	 */
	public static final String CURRENT_ACCOUNT_PREF_KEY = "current_account";
	public static final String HAS_WEAR_PREF_KEY = "has_wear";
	public static final String DID_FINISH_COPY_FREE_DATA_TO_PRO_PREF_KEY = "did_finish_copy_free_data_to_pro";
	public static final String DID_REPORTED_PRO_DOWNLOAD_AS_PURCHASE_PREF_KEY = "did_finish_copy_free_data_to_pro";
    /**
     * This is only a prefix. The widget id is appended to form each key.
     */
    public static final String APP_WIDGET_PAGE_PREF_KEY = "app_widget_";
    public static final String SUPPRESS_DATA_LISTENER_ON_PHONE_PATHS_PREF_KEY = "suppress_data_listener_on_phone_paths";
    public static final String INSTALLED_FROM_CAMPAIGN_REFERRER_PREF_KEY = "installed_from_campaign_referrer";
	public static final String DID_FIX_DRINK_NOTIFICATION_INTERVAL_BUG = "did_fix_drink_notification_interval_bug";

	public static String getCurrentAccount(Context context) {
		return CurrentAccountHolder.getInstance().get(context);
	}

	/**
	 * Steps run in order: reset the wear sync flag when the value is not authenticated, store the
	 * name through the holder, invalidate AccountPreferences, then notify the watch. The watch is
	 * told only when wear is possible and the new value is not authenticated.
	 */
	public static void setCurrentAccount(Context context, String value) {
        if (!BaseAccountUtils.isAuthenticated(value)) {
            AccountPreferences.getInstance(context).setWearInitialSyncDone(false);
        }
        CurrentAccountHolder.getInstance().set(context, value);
        AccountPreferences.invalidateAccount(value);
        //inform wear
        if (WearUtils.isWearPossible(context) && !BaseAccountUtils.isAuthenticated(value)) {
            WearSyncServiceOnPhone.accountChanged(context);
        }
	}

    /**
     * Replaces the target's whole contents with a copy of the source.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences to) {
        copySharedPreferences(from, to, true);
    }

	/**
	 * commit writes synchronously before returning. Per the Editor contract, a clear runs before
	 * the puts no matter the order of calls on the editor.
	 */
	public static void copySharedPreferences(SharedPreferences from, SharedPreferences to, boolean clearBefore) {
		SharedPreferences.Editor to_editor = to.edit();
        if (clearBefore) {
            to_editor.clear();
        }

        copySharedPreferences(from, to_editor);

		to_editor.commit();
	}

    /**
     * Copies entries by runtime type. String sets and any other value types are skipped, so they
     * are not carried over. Nothing is saved until the caller commits or applies the editor.
     */
    public static void copySharedPreferences(SharedPreferences from, SharedPreferences.Editor to_editor) {
        Map<String,?> from_all = from.getAll();

        for (Map.Entry<String, ?> entry : from_all.entrySet()) {
            Object value = entry.getValue();
            String key = entry.getKey();

            if (value instanceof String) {
                to_editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                to_editor.putInt(key, (int) value);
            } else if (value instanceof Long) {
                to_editor.putLong(key, (long) value);
            } else if (value instanceof Float) {
                to_editor.putFloat(key, (float) value);
            } else if (value instanceof Boolean) {
                to_editor.putBoolean(key, (boolean) value);
            }
        }
    }

	/**
	 * The key is the prefix plus the widget id. For example, widget 42 is stored under
	 * app_widget_42.
	 */
	public static void setWidgetPage(Context context, int widgetId, int pageIndex) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putInt(APP_WIDGET_PAGE_PREF_KEY + widgetId, pageIndex);
		prefs.apply();
	}

	public static void removeWidgetPage(Context context, int widgetId) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.remove(APP_WIDGET_PAGE_PREF_KEY + widgetId);
		prefs.apply();
	}

	/**
	 * A widget with no stored page starts at page 0.
	 */
	public static int getWidgetPage(Context context, int widgetId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(APP_WIDGET_PAGE_PREF_KEY + widgetId, 0);
	}

	public static void setDidFinishCopyFreeDataToPro(Context context, boolean value) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(DID_FINISH_COPY_FREE_DATA_TO_PRO_PREF_KEY, value);
		prefs.apply();
	}

	public static boolean getDidFinishCopyFreeDataToPro(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(DID_FINISH_COPY_FREE_DATA_TO_PRO_PREF_KEY, false);
	}

	public static void setDidReportedProDownloadAsPurchase(Context context, boolean value) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(DID_REPORTED_PRO_DOWNLOAD_AS_PURCHASE_PREF_KEY, value);
		prefs.apply();
	}

	public static boolean getDidReportedProDownloadAsPurchase(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(DID_REPORTED_PRO_DOWNLOAD_AS_PURCHASE_PREF_KEY, false);
	}

    public static void addSuppressDataListenerOnPhoneUri(Context context, Uri uri) {
        Set<String> uris = getSuppressDataListenerOnPhonePaths(context);
        // The set from getStringSet must not be changed in place, so a new set is built before
        // adding.
        uris = (uris == null) ? new HashSet<String>() : new HashSet<>(uris);

        // The authority is dropped and only scheme and path are kept. URIs that differ only in
        // authority therefore map to the same entry.
        uris.add(new Uri.Builder().scheme(uri.getScheme()).path(uri.getPath()).build().toString());
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefs.putStringSet(SUPPRESS_DATA_LISTENER_ON_PHONE_PATHS_PREF_KEY, uris);
        prefs.apply();
    }

    /**
     * Returns null when nothing has been stored, and both callers handle that.
     */
    private static Set<String> getSuppressDataListenerOnPhonePaths(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getStringSet(SUPPRESS_DATA_LISTENER_ON_PHONE_PATHS_PREF_KEY, null);
    }

    /**
     * Returns true and removes the entry when a matching scheme-and-path string is present. A
     * second call for the same path returns false until the entry is added again.
     */
    public static boolean suppressDataListenerOnPhonePath(Context context, Uri uri) {
        Set<String> uris = getSuppressDataListenerOnPhonePaths(context);
        if (uris != null) {
            Uri uriNoAuthority = new Uri.Builder().scheme(uri.getScheme()).path(uri.getPath()).build();
            uris = new HashSet<>(uris);
            // The set is written back only when an entry was actually removed, which avoids
            // needless disk writes.
            boolean removed = uris.remove(uriNoAuthority.toString());
            if (removed) {
                SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
                prefs.putStringSet(SUPPRESS_DATA_LISTENER_ON_PHONE_PATHS_PREF_KEY, uris);
                prefs.apply();
            }
            return removed;
        }
        return false;
    }

	public static void setDidFixDrinkNotificationIntervalBug(Context context, boolean value) {
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefs.putBoolean(DID_FIX_DRINK_NOTIFICATION_INTERVAL_BUG, value);
		prefs.apply();
	}

	/**
	 * Returns false until the flag has been set.
	 */
	public static boolean getDidFixDrinkNotificationIntervalBug(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(DID_FIX_DRINK_NOTIFICATION_INTERVAL_BUG, false);
	}
}
