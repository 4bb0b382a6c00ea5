/*
 * Keeps one process-wide list of favorite cup colors, built lazily from account preferences and
 * topped up with twelve fixed values, plus a fixed array of all selectable values. On its first
 * call, getFavorites loads the stored strings and caches both the string list and the integer
 * list. addFavorite then moves a value to the front of both lists and writes the strings back.
 * addFavorite relies on getFavorites having run first, because only that call creates the two
 * lists.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.AccountPreferences;

import java.util.ArrayList;
import java.util.HashSet;

public class CupFavColorsHolder {
    /**
     * Created on the first getInstance call and kept for the life of the process, so the cached
     * favorites outlive any single Context passed in.
     */
    private static CupFavColorsHolder sInstance = null;

    /**
     * Cached result of getFavorites, and null means not loaded yet. Stored favorites come first,
     * in the order the preference collection yields them, followed by any fixed defaults that were
     * missing.
     */
    ArrayList<Integer> mFavorites = null;
    /**
     * String form of only the stored favorites, without the appended defaults, so addFavorite
     * writes back just what the user chose.
     */
    private ArrayList<String> mFavoritesFromPref;

    /**
     * Fixed table of every selectable value, built once in the constructor and read directly by
     * callers.
     */
    public final int[] allSorted;

    public static CupFavColorsHolder getInstance() {
        if (sInstance == null) {
            sInstance = new CupFavColorsHolder();
        }
        return sInstance;
    }

    private CupFavColorsHolder() {
        allSorted = generateAllColorsSorted();
    }

    /**
     * After the first load, every call returns the same list object, so changes made by
     * addFavorite are visible to earlier callers.
     */
    public ArrayList<Integer> getFavorites(Context context) {
        if (mFavorites != null) {
            return mFavorites;
        } else {
            //Get Favorites from preferences
            mFavorites = new ArrayList<>();
            mFavoritesFromPref = new ArrayList<>();
            mFavoritesFromPref.addAll(AccountPreferences.getInstance(context).getFavoriteCupColors());

            // A stored string that is not a decimal integer makes Integer.valueOf throw here.
            for (String favString : mFavoritesFromPref) {
                mFavorites.add(Integer.valueOf(favString));
            }

            // Each default is appended only if absent, so a default the user already stored keeps
            // its earlier position and no value appears twice.
            if(! mFavorites.contains(-14641678))
                mFavorites.add(-14641678);

            if(! mFavorites.contains(-11751600))
                mFavorites.add(-11751600);

            if(! mFavorites.contains(-16121))
                mFavorites.add(-16121);

            if(! mFavorites.contains(-26624))
                mFavorites.add(-26624);

            if(! mFavorites.contains(-769226))
                mFavorites.add(-769226);

            if(! mFavorites.contains(-6543440))
                mFavorites.add(-6543440);

            if(! mFavorites.contains(-10011977))
                mFavorites.add(-10011977);

            if(! mFavorites.contains(-12627531))
                mFavorites.add(-12627531);

            if(! mFavorites.contains(-16738680))
                mFavorites.add(-16738680);

            if(! mFavorites.contains(-16728876))
                mFavorites.add(-16728876);

            if(! mFavorites.contains(-6381922))
                mFavorites.add(-6381922);

            if(! mFavorites.contains(-8825528))
                mFavorites.add(-8825528);


            return mFavorites;
        }
    }

    /**
     * getFavorites must have run first, otherwise both lists are still null. Example: with stored
     * ["5","7"] and color 7, the string list becomes ["7","5"], and 7 also moves to the front of
     * the integer list.
     */
    public void addFavorite(Context context, int color) {
        if (mFavoritesFromPref.contains(String.valueOf(color)))
            mFavoritesFromPref.remove(String.valueOf(color));

        mFavoritesFromPref.add(0, String.valueOf(color));
        // Storage receives a HashSet, so only membership persists; the front-first order lives
        // only in the in-memory lists.
        AccountPreferences.getInstance(context).setFavoriteCupColors(new HashSet<>(mFavoritesFromPref));

        // Using indexOf and then remove by int position removes the matching element, instead of
        // relying on the remove(Object) overload.
        if (mFavorites.contains(color))
            mFavorites.remove(mFavorites.indexOf(color));

        mFavorites.add(0, color);
    }

    private int[] generateAllColorsSorted() {
        return new int[]{
                -12846, -1074534, -1739917, -769226, -2937041, -4776932, -7860657, -4056997, -1499549,
                -1023342, -749647, -476208, -1982745, -3238952, -4560696, -6543440, -8708190, -11922292, -13558894,
                -11457112, -10011977, -6982195, -5005861, -3029783, -3814679, -6313766, -8812853, -12627531, -13615201,
                -15064194, -15906911, -15108398, -14641678, -10177034, -7288071, -4464901, -4987396, -8268550,
                -11549705, -16537100, -16611119, -16689253, -16752540, -16738393, -16728876, -11677471, -8331542,
                -5051406, -5054501, -8336444, -11684180, -16738680, -16746133, -16757440, -14983648, -13070788,
                -11751600, -8271996, -5908825, -3610935, -2298424, -3808859, -5319295, -7617718, -9920712, -13407970,
                -8227049, -5262293, -3285959, -2300043, -1642852, -985917, -1596, -2659, -3722, -5317, -278483, -688361,
                -37120, -24576, -16121, -10929, -8062, -4941, -8014, -13184, -18611, -26624, -689152, -1683200,
                -4246004, -1684967, -43230, -30107, -21615, -13124, -2634552, -4412764, -6190977, -8825528, -10665929,
                -12703965, -14606047, -10395295, -6381922, -2039584, -3155748, -5194043, -7297874, -10453621, -12232092
        };
    }


}
