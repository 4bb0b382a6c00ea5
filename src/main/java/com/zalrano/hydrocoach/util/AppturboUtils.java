/*
 * Decides whether a time-limited promotion applies, and shows its dialog once. A promotion counts
 * as valid only when the current time falls inside a fixed window and at least one of two specific
 * packages is installed. The shown flag lives in the default shared preferences, so callers can
 * check getHasShownPromotionDialog before calling showPromotionDialog.
 */
package com.zalrano.hydrocoach.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zalrano.hydrocoach.pro.R;

import java.util.ArrayList;
import java.util.List;

public class AppturboUtils {
    private static String PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN = "pref_key_appturbo_promotion_shown";


    public static boolean isAppturboPromotionValid(Context context) {
        return isValidTimeframe() && isPackageInstalled(context);
    }

    public static boolean isValidTimeframe() {
        long now = System.currentTimeMillis();
        long starttime = 1440147600000l; //                Fri, 21 Aug 2015 09:00:00 GMT
        long endtime = 1440349200000l; //                  Sun, 23 Aug 2015 17:00:00 GMT
        // Both bounds are inclusive and compared against the device's wall-clock time.
        return now >= starttime && now <= endtime;
    }

    public static boolean isPackageInstalled(Context context) {
        List<String> list = new ArrayList<String>();
        list.add("com.appturbo.appturboCA2015");
        list.add("com.appturbo.appoftheday2015");

        return AppUtils.arePackagesInstalled(context, list);
    }


    public static void showPromotionDialog(Context context, DialogInterface.OnClickListener clickListener) {
        // The flag is stored before the dialog is built, so it is set even if the dialog never
        // appears.
        setHasShownPromotionDialog(context);

        // Not cancelable, so the only way out is the OK button, whose clicks go to the caller's
        // listener.
        new AlertDialog.Builder(context)
                .setMessage(R.string.appturbo_promotion_dialog_content)
                .setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.ok), clickListener)
                .create().show();
    }


    public static boolean getHasShownPromotionDialog(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN, false);
    }

    public static void setHasShownPromotionDialog(Context context) {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(context).edit();
        preferences.putBoolean(PREF_KEY_APPTURBO_PROMOTION_DIALOG_SHOWN, true);
        preferences.apply();
    }
}
