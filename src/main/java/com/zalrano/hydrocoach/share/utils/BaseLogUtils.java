package com.zalrano.hydrocoach.share.utils;

import android.util.Log;

/**
 * Log helpers shared by phone and watch: a common tag prefix and the levels the callers write.
 */
public class BaseLogUtils {
    private static final String LOG_PREFIX = "hc_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    protected BaseLogUtils() {
    }

    /**
     * Android limits tags to 23 characters, so a long name is cut after the prefix.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX.length()) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX.length());
        }
        return LOG_PREFIX + str;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void LOGD(final String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void LOGE(final String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        Log.e(tag, String.valueOf(message), cause);
    }
}
