/*
 * Keeps one process-wide, cached ordering of the themes from CupHolder, with unlocked themes first
 * and locked ones after. The list is built on demand and reused until invalidateCupThemesSorted
 * clears the valid flag. Anything that changes a theme's unlock state must therefore call it
 * before the next read.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.Context;

import com.zalrano.hydrocoach.share.utils.intake.CupHolder;
import com.zalrano.hydrocoach.share.utils.intake.CupTheme;

import java.util.ArrayList;

public class SortedCupThemeHolder {

    private static SortedCupThemeHolder sInstance = null;

    private ArrayList<CupTheme> cupThemesSorted = null;
    /**
     * False until the first build and after each invalidation; while false, the next
     * getCupThemesSorted rebuilds the list.
     */
    private boolean mCupThemesValid = false;

    public static SortedCupThemeHolder getInstance() {
        if (sInstance == null) {
            sInstance = new SortedCupThemeHolder();
        }
        return sInstance;
    }

    private SortedCupThemeHolder() {
    }

    public ArrayList<CupTheme> getCupThemesSorted(Context ctx) {
        if (mCupThemesValid && cupThemesSorted != null)
            return cupThemesSorted;
        else {
            return sortCupThemes(ctx);
        }
    }

    /**
     * Partitions the themes by getIsThemeUnlocked, keeping each group in the collection's index
     * order. Example: themes A (locked), B (unlocked), C (unlocked) give B, C, A. Each rebuild
     * creates a new list, so callers holding an older one keep its old order.
     */
    private ArrayList<CupTheme> sortCupThemes(Context ctx) {
        final ArrayList<CupTheme> free = new ArrayList<>();
        final ArrayList<CupTheme> paid = new ArrayList<>();

        for (int i = 0; i< CupHolder.getInstance().cupThemes.size(); i++) {
            if (CupThemeUtils.getIsThemeUnlocked(ctx, CupHolder.getInstance().cupThemes.valueAt(i)))
                free.add(CupHolder.getInstance().cupThemes.valueAt(i));
            else
                paid.add(CupHolder.getInstance().cupThemes.valueAt(i));
        }
        cupThemesSorted = new ArrayList<>();
        cupThemesSorted.addAll(free);
        cupThemesSorted.addAll(paid);

        mCupThemesValid = true;
        return cupThemesSorted;
    }

    public void invalidateCupThemesSorted() {
        mCupThemesValid = false;
    }

}
