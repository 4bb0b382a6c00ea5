/*
 * Combines an OS version check and a check that the wearable companion package is installed with
 * account flags from AccountPreferences. The && chains short-circuit left to right, so the
 * preferences are read only after the earlier checks pass.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

public class WearUtils {
    public static boolean hasWear(Context context) {
        return UIUtils.hasJellyBeanMR1() && isWearAppInstalled(context) && AccountPreferences.getInstance(context).isSetupDone();
    }

    public static boolean isWearAppInstalled(Context context) {
        return AppUtils.isPackageInstalled(context, "com.google.android.wearable.app");
    }

    /**
     * The same checks as hasWear without the setup flag, with the package lookup done first.
     */
    public static boolean isWearPossible(Context context) {
        return AppUtils.isPackageInstalled(context, "com.google.android.wearable.app") && UIUtils.hasJellyBeanMR1();
    }

    public static boolean hasWearAndInitialSynced(Context context) {
        return UIUtils.hasJellyBeanMR1() && isWearAppInstalled(context) && AccountPreferences.getInstance(context).getWearInitialSyncDone();
    }
}
