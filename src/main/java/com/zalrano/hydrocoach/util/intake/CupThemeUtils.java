/*
 * Answers theme questions from account preferences and the shared CupHolder theme collection:
 * whether a theme is unlocked, which default color a theme id maps to, and which theme carries a
 * given billing SKU.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.Context;
import android.text.TextUtils;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.share.utils.intake.CupHolder;
import com.zalrano.hydrocoach.share.utils.intake.CupTheme;

public class CupThemeUtils {

    public static boolean getHasPaidForTheme(Context ctx, CupTheme theme) {
        return AccountPreferences.getInstance(ctx)
                .getBoughtCupTheme(theme.billingSku);
    }

    public static boolean getHasThemeFromPromo(Context ctx, CupTheme theme) {
        return AccountPreferences.getInstance(ctx)
                .getOwnsCupTheme(theme.billingSku);
    }

    /**
     * Short-circuits: a theme that is not premium counts as unlocked without reading preferences;
     * otherwise either a purchase or a promo grant unlocks it.
     */
    public static boolean getIsThemeUnlocked(Context ctx, CupTheme theme) {
        return !theme.isPremium
                || getHasPaidForTheme(ctx, theme)
                || getHasThemeFromPromo(ctx, theme);
    }


    /**
     * Theme ids 20 and 40 have their own values; every other id, including unknown ones, gets the
     * fallback.
     */
    public static int getDefaultCupColorByTheme(int themeid) {
        switch (themeid) {
            case 20:
                return -11751600;
            case 40:
                return -749647;
            default:
                return -14641678;
        }
    }

    /**
     * Null or empty input returns null. Otherwise it returns the first theme, in the collection's
     * index order, whose non-empty billingSku equals the input, or null if none matches.
     */
    public static CupTheme getCupThemeBySku(String themeIdentifier) {
        CupTheme cupTheme;
        if (themeIdentifier != null && !TextUtils.isEmpty(themeIdentifier)) {
            for (int i = 0; i < CupHolder.getInstance().cupThemes.size(); i++) {
                cupTheme = CupHolder.getInstance().cupThemes.get(CupHolder.getInstance().cupThemes.keyAt(i));
                if (cupTheme != null) {
                    if (!TextUtils.isEmpty(cupTheme.billingSku)
                            && cupTheme.billingSku.equals(themeIdentifier))
                        return cupTheme;
                }
            }
        }
        return null;
    }
}
