/*
 * Builds short crash descriptions for analytics reporting. When the throwable has a cause, the
 * description is the cause's class name and first stack frame with the app package prefix removed.
 * Otherwise the standard parser describes the throwable using the current thread's name. Either
 * result is cut to 120 characters and logged as a warning.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

public class GAParser extends StandardExceptionParser {
    private static final String TAG = LogUtils.makeLogTag(GAParser.class);
    private Context mContext;

    public GAParser(Context context) {
        super(context, null);
        mContext = context;
    }

    @Override
    public String getDescription(String threadName, Throwable t) {
        String description = "";
        if (t.getCause() != null) {
            description = t.getCause().getClass().getSimpleName() + " - " + t.getCause().getStackTrace()[0].toString()
                    .replace("com.zalrano.hydrocoach.pro", "");
        } else {
            StandardExceptionParser parser = new StandardExceptionParser(mContext, null);
            description = parser.getDescription(Thread.currentThread().getName(), t);
        }
        if (description.length() > 120) {
            description = description.substring(0, 120);
        }

        LogUtils.LOGW(TAG, description);
        return description;
    }
}
