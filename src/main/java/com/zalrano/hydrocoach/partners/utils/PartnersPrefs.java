/*
 * Keeps bookkeeping for each feed in the default SharedPreferences. For each feed it stores the
 * feed version last kept and the time of the last successful request. The blog feed also stores
 * the last visible index. The two nested classes use different key prefixes, so their values never
 * collide. Every write uses apply: the value is visible to later reads at once and reaches disk
 * asynchronously.
 */
package com.zalrano.hydrocoach.partners.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PartnersPrefs {

    // ******************************************************************************************
    // Recommendations
    // ******************************************************************************************
    public static class Recommencation {

        /**
         * These strings are the stored keys. Changing them orphans values that are already saved
         * on devices.
         */
        private static final String CURRENT_VERSION_PREF_KEY = "Recommencation.CurrentVersion";
        private static final String LAST_SUCCESFUL_REQUEST_PREF_KEY = "Recommencation.LastSuccessfulRequest";

        /**
         * The value is stored as given, with no check. getLastSuccessfulRequest is the matching
         * read.
         */
        public static void setLastSuccessfulRequest(Context context, long timestamp) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putLong(LAST_SUCCESFUL_REQUEST_PREF_KEY, timestamp);
            prefs.apply();
        }

        public static long getLastSuccessfulRequest(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // An unset value returns a timestamp far before any real request. Subtracting it from
            // the current time gives a span larger than any realistic refresh interval.
            return prefs.getLong(LAST_SUCCESFUL_REQUEST_PREF_KEY, -5364666000000L); // year 1800
        }

        public static void setCurrentVersion(Context context, int version) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putInt(CURRENT_VERSION_PREF_KEY, version);
            prefs.apply();
        }

        /**
         * Returns -1 both for a null context and for a version never stored. Any stored version of
         * 0 or above therefore compares greater.
         */
        public static int getCurrentVersion(Context context) {
            if (context != null) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                return prefs.getInt(CURRENT_VERSION_PREF_KEY, -1);
            }
            return -1;
        }

    }

    // ******************************************************************************************
    // Blog recommendations
    // ******************************************************************************************
    public static class BlogRecommencation {

        /**
         * The blog keys use their own prefix, so they stay apart from the recommendation keys
         * above.
         */
        private static final String CURRENT_VERSION_PREF_KEY = "BlogRecommencation.CurrentVersion";
        private static final String LAST_VISIBLE_INDEX_PREF_KEY = "BlogRecommencation.LastVisibleIndex";
        private static final String LAST_SUCCESFUL_REQUEST_PREF_KEY = "BlogRecommencation.LastSuccessfulRequest";

        public static void setLastSuccessfulRequest(Context context, long timestamp) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putLong(LAST_SUCCESFUL_REQUEST_PREF_KEY, timestamp);
            prefs.apply();
        }

        public static long getLastSuccessfulRequest(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getLong(LAST_SUCCESFUL_REQUEST_PREF_KEY, -5364666000000L); // year 1800
        }

        public static void setCurrentVersion(Context context, int version) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putInt(CURRENT_VERSION_PREF_KEY, version);
            prefs.apply();
        }

        /**
         * Gives the same -1 result for a null context as the other getCurrentVersion. It gets
         * there by catching the NullPointerException from getDefaultSharedPreferences, not by
         * testing the context first.
         */
        public static int getCurrentVersion(Context context) {
            int result = -1;
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                result = prefs.getInt(CURRENT_VERSION_PREF_KEY, -1);
            } catch (NullPointerException exception) {
                result = -1;
            }
            return result;
        }

        /**
         * The index is stored as given. Callers decide its range.
         */
        public static void setLastVisibleIndex(Context context, int index) {
            SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefs.putInt(LAST_VISIBLE_INDEX_PREF_KEY, index);
            prefs.apply();
        }

        /**
         * Returns -1 when no index has been stored yet.
         */
        public static int getLastVisibleIndex(Context context) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return prefs.getInt(LAST_VISIBLE_INDEX_PREF_KEY, -1);
        }
    }
}
