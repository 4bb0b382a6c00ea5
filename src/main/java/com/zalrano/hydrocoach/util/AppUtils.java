/*
 * Wraps package-manager, build and locale lookups for the running app and the device. Version name
 * and first install time both come from getPackageInfo, which yields null when the app's own
 * package cannot be found. Each of those callers turns that null into an empty string or a null
 * result. Package presence checks all go through arePackagesInstalled, and changeAppLanguage
 * rewrites the locale of the context's resources in place.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    private static final String TAG = LogUtils.makeLogTag(AppUtils.class);


    /**
     * The not-found case is swallowed and null is returned, so every caller must handle a null
     * result.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        return pkgInfo;
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, null);
    }

    /**
     * The prefix is added only when both it and the version name are non-empty: prefix "v" with
     * version "2.1" gives "v2.1". A null or empty version name gives "" and the prefix is dropped.
     */
    public static String getVersionName(Context context, String prefix) {
        String versionName = "";
        PackageInfo pkgInfo = getPackageInfo(context);
        if (pkgInfo == null) {
            return versionName;
        }

        versionName = pkgInfo.versionName;
        if (TextUtils.isEmpty(versionName)) {
            versionName = "";
        } else if (!TextUtils.isEmpty(prefix)) {
            versionName = String.format("%s%s", prefix, versionName);
        }

        return versionName;
    }

    /**
     * Boxed so that a missing package can be reported as null instead of zero milliseconds.
     */
    public static Long getFirstInstallTime(Context context) {
        PackageInfo pkgInfo = getPackageInfo(context);
        return pkgInfo != null ? pkgInfo.firstInstallTime : null;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The startsWith test is case-sensitive. Manufacturer "acme" with model "acme X1" returns
        // "Acme X1", but model "ACME X1" gives "Acme ACME X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched; null or empty input
     * returns "" rather than null.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Returns the app language name like "Deutsch" or "English".
     * Actually it returns the phone's display language when the app supports it,
     * otherwise "English".
     */
    public static String getHumanizedAppLanguage() {
        String language = "English";

        // Only German, Spanish and Russian device languages are reported by their own display
        // name; every other language code falls back to "English".
        switch (Locale.getDefault().getLanguage()) {
            case "de":
            case "es":
            case "ru":
                language = Locale.getDefault().getDisplayLanguage();
                break;
            default:
                break;
        }

        return language;
    }

    public static String getHumanizedPhoneLanguage() {
        String language = Locale.getDefault().getDisplayLanguage();
        return language;
    }

    public static String getPhoneLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        return language;
    }

    public static void changeAppLanguage(Context context, String language) {
        if (TextUtils.isEmpty(language) || context == null) {
            return;
        }

        Resources resources = context.getResources();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        // Mutates the Configuration held by these Resources and then pushes it back, so the change
        // applies to this resources instance. The code is lower-cased before the Locale is built.
        configuration.locale = new Locale(language.toLowerCase());
        resources.updateConfiguration(configuration, displayMetrics);
    }


    /**
     * Returns true when any one of the given names matches an installed package, compared
     * case-insensitively. A null or empty list returns false without querying the package manager,
     * and any exception during the scan also gives false.
     */
    public static boolean arePackagesInstalled(Context ctx, List<String> packageNames) {
        boolean found = false;

        if (packageNames == null || packageNames.isEmpty()) {
            return found;
        }

        try {
            PackageManager packageManager = ctx.getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                for (String packageName : packageNames) {
                    if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                        found = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }

        return found;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        List<String> list = new ArrayList<String>();
        list.add(packageName);

        return arePackagesInstalled(context, list);
    }

    /**
     * Any exception while looking up the launch intent or starting it, including when no such app
     * exists, ends in a false result.
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent intent = manager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // App is not installed
        }
        return false;
    }

}
