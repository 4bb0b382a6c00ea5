/*
 * Context-taking wrappers that read the account's default unit type id from AccountPreferences and
 * pass it to the BaseUnitUtils overloads of the same name, so callers never look up the unit
 * themselves.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;

public class UnitUtils extends BaseUnitUtils {
    public static float getLocalizedVolume(Context context, int intakeMl) {
        return getLocalizedVolume(AccountPreferences.getInstance(context).getDefaultUnitTypeId(), intakeMl);
    }

    public static String getLocalizedVolumeString(Context context, int intakeMl, boolean withUnit) {
        return getLocalizedVolumeString(AccountPreferences.getInstance(context).getDefaultUnitTypeId(), intakeMl, withUnit);
    }

    public static String getDefaultLocalizedUnitSymbol(Context context) {
        return getDefaultLocalizedUnitSymbol(AccountPreferences.getInstance(context).getDefaultUnitTypeId());
    }
}
