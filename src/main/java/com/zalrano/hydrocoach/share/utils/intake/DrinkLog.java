/*
 * A mutable record of one drink entry, built from explicit values, from a cursor row shaped by
 * DrinkLog$DrinkLogQuery.PROJECTION, or from a Cup at a given intake time. It selects the maximum
 * amount for a unit and adjusts the amount by an integer hydration factor through
 * MathUtils.getPercentage.
 */
package com.zalrano.hydrocoach.share.utils.intake;

import android.database.Cursor;

import com.zalrano.hydrocoach.share.utils.MathUtils;

public class DrinkLog {

    public int phoneId;
    public int amount;
    public String title;
    public int maxAmountMl;
    public int maxAmountFlOz;
    public long intakeDateTime;
    public long wearId;
    public long clientUpdatedAt;
    public long clientCreatedAt;
    public int color;
    public int cupTypeId;
    public int cupThemeId;
    public int hydrationFactor;

    public DrinkLog(long wearId, int amount, String title, int cupTypeId, int cupThemeId,
                    int maxAmountMl, int maxAmountFlOz, int color, int hydrationFactor,
                    long intakeDateTime) {
        this.wearId = wearId;
        this.amount = amount;
        this.title = title;
        this.cupTypeId = cupTypeId;
        this.cupThemeId = cupThemeId;
        this.maxAmountMl = maxAmountMl;
        this.maxAmountFlOz = maxAmountFlOz;
        this.color = color;
        this.hydrationFactor = hydrationFactor;
        this.intakeDateTime = intakeDateTime;
        // Both client timestamps start at the same fixed negative constant rather than the clock;
        // phoneId stays 0 until the entry is read back from a cursor.
        this.clientUpdatedAt = -5364666000000L;
        this.clientCreatedAt = -5364666000000L;
    }

    /**
     * Reads columns by index from DrinkLog$DrinkLogQuery, so the cursor must have been queried
     * with that PROJECTION and must already be positioned on a row. When closeCursorInConstructor
     * is true the cursor is closed after this one row, so callers iterating several rows must pass
     * false.
     */
    public DrinkLog(Cursor c, boolean closeCursorInConstructor) {
        this.phoneId = c.getInt(DrinkLog$DrinkLogQuery._ID);
        this.amount = c.getInt(DrinkLog$DrinkLogQuery.AMOUNT);
        this.title = c.getString(DrinkLog$DrinkLogQuery.TITLE);
        this.cupTypeId = c.getInt(DrinkLog$DrinkLogQuery.CUP_TYPE_ID);
        this.cupThemeId = c.getInt(DrinkLog$DrinkLogQuery.CUP_THEME_ID);
        this.maxAmountMl = c.getInt(DrinkLog$DrinkLogQuery.MAX_AMOUNT_ML);
        this.maxAmountFlOz = c.getInt(DrinkLog$DrinkLogQuery.MAX_AMOUNT_FLOZ);
        this.color = c.getInt(DrinkLog$DrinkLogQuery.COLOR);
        this.hydrationFactor = c.getInt(DrinkLog$DrinkLogQuery.HYDRATION_FACTOR);
        this.intakeDateTime = c.getLong(DrinkLog$DrinkLogQuery.INTAKE_DATE_TIME);
        this.clientCreatedAt = c.getLong(DrinkLog$DrinkLogQuery.CLIENT_CREATED_AT);
        this.clientUpdatedAt = c.getLong(DrinkLog$DrinkLogQuery.CLIENT_UPDATED_AT);
        this.wearId = c.getLong(DrinkLog$DrinkLogQuery.WEAR_ID);
        if (closeCursorInConstructor)
            c.close();
    }

    /**
     * Copies the cup's values; phoneId, clientCreatedAt and clientUpdatedAt are left at 0, unlike
     * the value constructor, which sets the fixed constant.
     */
    public DrinkLog(Cup c, long wearId, long intakeDateTime) {
        this.amount = c.amount;
        this.title = c.title;
        this.cupTypeId = c.cupTypeId;
        this.cupThemeId = c.cupThemeId;
        this.maxAmountMl = c.maxAmountMl;
        this.maxAmountFlOz = c.maxAmountFlOz;
        this.color = c.color;
        this.hydrationFactor = c.hydrationFactor;
        this.intakeDateTime = intakeDateTime;
        this.wearId = wearId;
    }

    // unit 2 is fl oz, anything else ml
    public int getMaxAmount(int unit) {
        return unit == 2 ? maxAmountFlOz : maxAmountMl;
    }

    /**
     * A factor of 100 returns amount unchanged without calling the helper; any other factor,
     * including 0, is handed to MathUtils.getPercentage together with the amount.
     */
    public int getAmountWithFactor() {
        return hydrationFactor == 100 ? amount : MathUtils.getPercentage(amount, hydrationFactor);
    }

}
