/*
 * Adds an error logger to the shared log helpers: it reports the exception through
 * GoogleAnalyticsUtils, then writes it to the Android error log; the private constructor blocks
 * instantiation.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.util.Log;

import com.zalrano.hydrocoach.share.utils.BaseLogUtils;

public class LogUtils extends BaseLogUtils
{
    public static void LOGE(Context context, final String tag, String action, String message, Throwable cause)
    {
        GoogleAnalyticsUtils.getInstance(context).reportException(action, cause, false);
        Log.e(tag, message, cause);
    }

    private LogUtils()
    {
    }
}
