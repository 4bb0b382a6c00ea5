/*
 * Picks a default cup size for a unit type by loading the cup_sizes rows that match it and
 * choosing the amount closest to a preferred amount. The chosen row is then written to
 * AccountPreferences as the new default. If the unit, theme and type together match nothing, the
 * search falls back to unit plus a fixed theme, and then to unit alone. A return of -1 means no
 * row matched at any level.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;

public class UnitConverter {
    /**
     * Set default cup size as the nearest cup size from the default unit type.
     * E.g. setting the new default unit type ML and using the last default standard amount: 15 fl.oz.
     * 15 fl.oz.  equals 443.60247 ml therefore we set the nearest cup from the list, i.e. 400 ml
     *
     * @param context    the application context
     * @param newTypeId  the new unit type id
     * @param setCupsize if true set the default cup size preference directly
     * @return the new default cup size amount
     */
    public static int convertDefaultCupSizeByUnit(Context context, int newTypeId, boolean setCupsize) {
        // Only ids 1 and 2 swap cleanly: 2 maps to 1 and 1 maps to 2, and any other id is treated
        // as if the old id were 1.
        int oldTypeId = newTypeId == 1 ? 2 : 1;
        int lastStandardCupsize = AccountPreferences.getInstance(context).getDefaultCupSizeAmountOrStandard(oldTypeId);

        return setNearestDefaultCupSizeIncremental(context, newTypeId, AccountPreferences.getInstance(context).getDefaultCupTheme(), AccountPreferences.getInstance(context).getDefaultCupType(), lastStandardCupsize, setCupsize);
    }



    public static int setNearestDefaultCupSizeIncremental(Context context, int unitTypeId, int themeId, int typeId, int preferredAmount, boolean setCupsize) {
        return setNearestDefaultCupSizeIncremental(context, null, unitTypeId, themeId, typeId, preferredAmount, setCupsize);
    }

    /**
     * Pass db to query that database directly, or null to go through the content provider.
     */
    public static int setNearestDefaultCupSizeIncremental(Context context, SQLiteDatabase db, int unitTypeId, int themeId, int typeId, int preferredAmount, boolean setCupsize) {
        int setDefaultAmount;
        setDefaultAmount = setNearestDefaultCupSize(context, db, unitTypeId, themeId, typeId, preferredAmount, setCupsize);

        //if not found only search by unit and theme
        if (setDefaultAmount == -1) {
            // Calls the overload without a cup type, so 10 is the theme id and the type is a
            // wildcard.
            setDefaultAmount = setNearestDefaultCupSize(context, db, unitTypeId, 10, preferredAmount, setCupsize);
            //if not found only by unit
            if (setDefaultAmount == -1) {
                setDefaultAmount = setNearestDefaultCupSize(context, db, unitTypeId, preferredAmount, setCupsize);
            }
        }
        return setDefaultAmount;
    }

    private static int setNearestDefaultCupSize(Context context, SQLiteDatabase db, int unitTypeId, int lastStandardCupsize, boolean setCupsize) {
        return setNearestDefaultCupSize(context, db, unitTypeId, -1, -1, lastStandardCupsize, setCupsize);
    }

    private static int setNearestDefaultCupSize(Context context, SQLiteDatabase db, int unitTypeId, int themeId, int lastStandardCupsize, boolean setCupsize) {
        return setNearestDefaultCupSize(context, db, unitTypeId, themeId, -1, lastStandardCupsize, setCupsize);
    }

    /**
     * A themeId or typeId of -1 leaves that column out of the selection, so -1 cannot be used to
     * query for a real id.
     */
    private static int setNearestDefaultCupSize(Context context, SQLiteDatabase db, int unitTypeId, int themeId, int typeId, int lastStandardCupsize, boolean setCupsize) {
        String selection;
        String[] selectionArgs;
        Cursor cursor = null;

        if (themeId == -1 && typeId == -1) {
            selection = DefaultCupSizeQuery.SELECTION_NONE;
            selectionArgs = new String[]{String.valueOf(unitTypeId)};
        } else if (themeId == -1) {
            selection = DefaultCupSizeQuery.SELECTION_CUP_TYPE;
            selectionArgs = new String[]{String.valueOf(unitTypeId), String.valueOf(typeId)};
        } else if (typeId == -1) {
            selection = DefaultCupSizeQuery.SELECTION_CUP_THEME;
            selectionArgs = new String[]{String.valueOf(unitTypeId), String.valueOf(themeId)};
        } else {
            selection = DefaultCupSizeQuery.SELECTION_ALL;
            selectionArgs = new String[]{String.valueOf(unitTypeId), String.valueOf(themeId), String.valueOf(typeId)};
        }

        if (db == null) {
            cursor = context.getContentResolver().query(HydrocoachContract.CupSizes.CONTENT_URI,
                    DefaultCupSizeQuery.PROJECTION, selection, selectionArgs, DefaultCupSizeQuery.SORT);
        } else {
            // The direct query uses the same projection, selection and sort as the provider path,
            // so both paths pick the same row.
            cursor = db.query("cup_sizes", DefaultCupSizeQuery.PROJECTION, selection, selectionArgs,
                    null, null, DefaultCupSizeQuery.SORT);
        }

        int resultAmount = -1;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int position = -1;
                int lastMin = Integer.MAX_VALUE;
                //search closest value
                while (cursor.moveToNext()) {
                    // The amount is parsed from its string form, so a non-numeric value throws
                    // NumberFormatException; the finally block still closes the cursor. Example:
                    // preferred 443 against rows 400 and 500 gives differences 43 and 57, so 400
                    // wins.
                    int calculatedMin = Math.abs(lastStandardCupsize - Integer.parseInt(cursor.getString(cursor.getColumnIndex("amount"))));

                    // The strict comparison keeps the first of equal distances, and rows are
                    // sorted by ascending amount, so a tie picks the smaller cup: 450 between 400
                    // and 500 gives 400.
                    if (calculatedMin < lastMin) {
                        lastMin = calculatedMin;
                        position = cursor.getPosition();
                    }
                }

                if (position != -1) {
                    if (cursor.moveToPosition(position)) {
                        //store new default cupsize
                        resultAmount = cursor.getInt(DefaultCupSizeQuery.AMOUNT);
                        // Writes the preference whenever a row is found, and setCupsize is only
                        // passed through.
                        AccountPreferences.getInstance(context).setDefaultCupSize(String.valueOf(cursor.getInt(DefaultCupSizeQuery._ID)), resultAmount, cursor.getInt(DefaultCupSizeQuery.CUP_THEME_ID), cursor.getInt(DefaultCupSizeQuery.CUP_TYPE_ID), cursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_FLOZ), cursor.getInt(DefaultCupSizeQuery.MAX_AMOUNT_ML), cursor.getInt(DefaultCupSizeQuery.COLOR), setCupsize);
                        // Closed early here, so the finally block checks isClosed to avoid closing
                        // it twice.
                        cursor.close();
                    }
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return resultAmount;
    }

    /**
     * The index constants must follow the PROJECTION order. Each selection adds is_deleted=0 so
     * deleted cups are never chosen.
     */
    public interface DefaultCupSizeQuery {
        String[] PROJECTION = new String[]{"_id", "amount", "cup_type_id", "cup_theme_id", "max_amount_ml", "max_amount_floz", "color"};
        String SELECTION_NONE = "unit_type_id=? AND is_deleted=0";
        String SELECTION_ALL = "unit_type_id=? AND cup_theme_id=? AND cup_type_id=? AND is_deleted=0";
        String SELECTION_CUP_THEME = "unit_type_id=? AND cup_theme_id=? AND is_deleted=0";
        String SELECTION_CUP_TYPE = "unit_type_id=? AND cup_type_id=? AND is_deleted=0";
        String SORT = "amount ASC";

        int _ID = 0;
        int AMOUNT = 1;
        int CUP_TYPE_ID = 2;
        int CUP_THEME_ID = 3;
        int MAX_AMOUNT_ML = 4;
        int MAX_AMOUNT_FLOZ = 5;
        int COLOR = 6;
    }
}
