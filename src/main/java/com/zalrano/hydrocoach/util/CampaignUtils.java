/*
 * Accepts a referrer only when it is non-empty, equals the stored campaign referrer exactly, and
 * the current time lies within a fixed window whose bounds are both inclusive.
 */
package com.zalrano.hydrocoach.util;

import android.text.TextUtils;

public class CampaignUtils {
    public static boolean isValidAppventsKalendarCampaign(String referrerValue) {
        long now = System.currentTimeMillis();
        long starttime = 1448751600000L; //                Sat, 28 Nov 2015 23:00:00 GMT
        long endtime = 1448924400000L; //                  Mon, 30 Nov 2015 23:00:00 GMT
        boolean inTimeframe = now >= starttime && now <= endtime;
        return !TextUtils.isEmpty(referrerValue)
                && referrerValue.equals(CampaignUtils$CampaignReferrers.APPDEALS_APPVENT_KALENDAR)
                && inTimeframe;
    }
}
