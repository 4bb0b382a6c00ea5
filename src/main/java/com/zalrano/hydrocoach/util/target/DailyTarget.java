/*
 * Holds a daily target amount split into weight, lifestyle and weather parts, together with the
 * weight, lifestyle and weather inputs behind those parts. The constructor starts from defaults
 * taken from account preferences. It then overwrites them with the newest non-deleted row created
 * by the end of the given diary day, from each of four content provider tables: target amounts,
 * weights, lifestyles and weather. Each lookup runs in its own try block, so a missing row or a
 * failed query leaves only that group at its defaults. After construction, setWeightAmount
 * recalculates the non-static lifestyle and weather parts, and every amount setter except
 * setTargetAmount rebuilds the total as the sum of the three parts.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.Context;
import android.database.Cursor;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.ConstUtils;

public class DailyTarget {
    /**
     * Day whose end time bounds every constructor query.
     */
    private DiaryDay diaryDay;

    /**
     * Total target: the constructor takes the stored amount as is, while the part setters keep it
     * equal to weight plus lifestyle plus weather.
     */
    private int targetAmount;
    private int weightAmount;
    private int lifestyleAmount;
    private int weatherAmount;

    /**
     * When a flag is true, setWeightAmount leaves the matching part untouched instead of
     * recalculating it.
     */
    private boolean weightIsStatic;
    private boolean lifestyleIsStatic;
    private boolean weatherIsStatic;

    /**
     * Latest weight and which sources it came from, each with its own time; without a weights row
     * the flags stay false and the times 0.
     */
    private int weight;
    private boolean weightFromGoogleFit;
    private long googleFitWeightTime;
    private boolean weightFromSHealth;
    private long sHealthWeightTime;
    private boolean weightFromFitbit;
    private long fitbitWeightTime;

    private int lifestyle;
    private int weather;
    /**
     * Unit type id from preferences, passed to DailyTargetUtils; there is no setter, so it stays
     * fixed for the object's life.
     */
    private int unitSystem;

    public DailyTarget(Context context, DiaryDay diaryDay) {
        int defaultDailyTarget = ConstUtils.getDefaultDailyTarget(AccountPreferences.getInstance(context)
                .getDefaultUnitTypeId());
        // The weight part is the default divided by 1.17F and truncated, and the lifestyle part is
        // the remainder, so the two always add up to the default; for 1170 this gives weight 1000
        // and lifestyle 170.
        int weightAmount = (int) (defaultDailyTarget / 1.17F);
        int lifestyleAmount = defaultDailyTarget - weightAmount;
        // The weather part starts at 0, so without a stored target row the total equals the sum of
        // the parts.
        int weatherAmount = 0;
        boolean weightIsStatic = false;
        boolean lifestyleIsStatic = false;
        boolean weatherIsStatic = false;
        // Weight and lifestyle fall back to account preferences and weather to 20; these stay only
        // when the matching table has no usable row.
        int weight = AccountPreferences.getInstance(context).getWeight();
        boolean weightFromGoogleFit = false;
        long googleFitWeightTime = 0;
        boolean weightFromSHealth = false;
        long sHealthWeightTime = 0;
        boolean weightFromFitbit = false;
        long fitbitWeightTime = 0;
        int lifestyle = AccountPreferences.getInstance(context).getLifeStyle();
        int weather = 20;

        // One cursor variable is reused across all four queries.
        Cursor cursor = null;

        // get last target
        try {
            // Selects rows created at or before the end of the diary day that are not deleted,
            // newest first, so the first row is the latest value in effect for that day, even if
            // it was created on an earlier day.
            cursor = context.getContentResolver().query(
                    HydrocoachContract.TargetAmounts.CONTENT_URI,
                    null,
                    "client_created_at<=? AND is_deleted=?",
                    new String[]{
                            String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()),
                            "0"
                    },
                    "client_created_at DESC");

            // A null or empty cursor leaves every default in this group in place.
            if (null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                // The stored total is used directly rather than summed from the stored parts, so
                // it can differ from their sum.
                defaultDailyTarget = cursor.getInt(cursor.getColumnIndex("amount"));
                // Negative stored amounts are made positive, so -2000 becomes 2000; the same rule
                // applies to each part below.
                if (defaultDailyTarget < 0) {
                    defaultDailyTarget = Math.abs(defaultDailyTarget);
                }
                weightAmount = cursor.getInt(cursor.getColumnIndex("weight_amount"));
                if (weightAmount < 0) {
                    weightAmount = Math.abs(weightAmount);
                }
                lifestyleAmount = cursor.getInt(cursor.getColumnIndex("lifestyle_amount"));
                if (lifestyleAmount < 0) {
                    lifestyleAmount = Math.abs(lifestyleAmount);
                }
                weatherAmount = cursor.getInt(cursor.getColumnIndex("weather_amount"));
                if (weatherAmount < 0) {
                    weatherAmount = Math.abs(weatherAmount);
                }
                // Flags are stored as ints, and any non-zero value counts as true.
                weightIsStatic = (cursor.getInt(cursor.getColumnIndex("weight_is_static")) != 0);
                lifestyleIsStatic = (cursor.getInt(cursor.getColumnIndex("lifestyle_is_static")) != 0);
                weatherIsStatic = (cursor.getInt(cursor.getColumnIndex("weather_is_static")) != 0);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the constructor does not fail on a query.
            // Values assigned before the exception keep their new values, and the rest keep their
            // defaults.
            BaseLogUtils.LOGE("DailyTarget", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
                // Nulling after close means that if the next query throws before assigning, its
                // finally block will not close this already-closed cursor again.
                cursor = null;
            }
        }

        // get last weight
        try {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.Weights.CONTENT_URI,
                    null,
                    "client_created_at<=? AND is_deleted=?",
                    new String[]{
                            String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()),
                            "0"
                    },
                    "client_created_at DESC");

            if (null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                // Weight is taken as stored, without the sign correction applied to the amounts.
                weight = cursor.getInt(cursor.getColumnIndex("weight"));
                weightFromGoogleFit = (cursor.getInt(cursor.getColumnIndex("from_google_fit")) != 0);
                googleFitWeightTime = cursor.getLong(cursor.getColumnIndex("google_fit_time"));
                weightFromSHealth = (cursor.getInt(cursor.getColumnIndex("from_shealth")) != 0);
                sHealthWeightTime = cursor.getLong(cursor.getColumnIndex("shealth_time"));
                weightFromFitbit = (cursor.getInt(cursor.getColumnIndex("from_fitbit")) != 0);
                fitbitWeightTime = cursor.getLong(cursor.getColumnIndex("fitbit_time"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGE("DailyTarget", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // get last lifestyle
        try {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.Lifestyles.CONTENT_URI,
                    null,
                    "client_created_at<=? AND is_deleted=?",
                    new String[]{
                            String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()),
                            "0"
                    },
                    "client_created_at DESC");

            if (null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                // Only the lifestyle value is read; the stored amounts for it come from the target
                // row, not from here.
                lifestyle = cursor.getInt(cursor.getColumnIndex("lifestyle"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGE("DailyTarget", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // get last weather
        try {
            cursor = context.getContentResolver().query(
                    HydrocoachContract.Weather.CONTENT_URI,
                    null,
                    "client_created_at<=? AND is_deleted=?",
                    new String[]{
                            String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()),
                            "0"
                    },
                    "client_created_at DESC");


            if (null != cursor && cursor.getCount() > 0){
                cursor.moveToFirst();
                // The temperature column becomes the weather input; with no row the fallback of 20
                // remains.
                weather = cursor.getInt(cursor.getColumnIndex("temperature"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGE("DailyTarget", e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Locals are copied to the fields only after all four lookups, so every field is set once,
        // whatever each lookup returned.
        this.diaryDay = diaryDay;
        this.targetAmount = defaultDailyTarget;
        this.weightAmount = weightAmount;
        this.lifestyleAmount = lifestyleAmount;
        this.weatherAmount = weatherAmount;
        this.weightIsStatic = weightIsStatic;
        this.lifestyleIsStatic = lifestyleIsStatic;
        this.weatherIsStatic = weatherIsStatic;
        this.weight = weight;
        this.weightFromGoogleFit = weightFromGoogleFit;
        this.googleFitWeightTime = googleFitWeightTime;
        this.weightFromSHealth = weightFromSHealth;
        this.sHealthWeightTime = sHealthWeightTime;
        this.weightFromFitbit = weightFromFitbit;
        this.fitbitWeightTime = fitbitWeightTime;
        this.lifestyle = lifestyle;
        this.weather = weather;
        // The unit system is read from preferences again here, not from any stored row.
        this.unitSystem = AccountPreferences.getInstance(context).getDefaultUnitTypeId();
    }

    public DiaryDay getDiaryDay() {
        return diaryDay;
    }

    /**
     * Replaces only the day reference; amounts and inputs are not re-queried for the new day.
     */
    public void setDiaryDay(DiaryDay diaryDay) {
        this.diaryDay = diaryDay;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    /**
     * Sets the total alone, so it can stop matching the sum of the parts until another amount
     * setter runs.
     */
    public void setTargetAmount(int targetAmount) {
        this.targetAmount = targetAmount;
    }

    public int getWeightAmount() {
        return weightAmount;
    }

    /**
     * Uses the lifestyle and weather inputs already stored, so setLifestyle or setWeather must run
     * first for new inputs to count. For example, with lifestyleIsStatic true and weatherIsStatic
     * false, the lifestyle part is kept, the weather part is recomputed from the new weight
     * amount, and then the total is summed.
     */
    public void setWeightAmount(int weightAmount) {
        this.weightAmount = weightAmount;
        if (!this.lifestyleIsStatic) {
            this.lifestyleAmount = DailyTargetUtils.getLifestyleAmount(this.weightAmount,
                    this.lifestyle, this.unitSystem);
        }
        if (!this.weatherIsStatic) {
            this.weatherAmount = DailyTargetUtils.getWeatherAmount(this.weightAmount,
                    this.weather, this.unitSystem);
        }
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public int getLifestyleAmount() {
        return lifestyleAmount;
    }

    /**
     * The lifestyle part is set directly and the total is re-summed; with weight 2000, lifestyle
     * 300 and weather 100 the total becomes 2400. lifestyleIsStatic is not changed here.
     */
    public void setLifestyleAmount(int lifestyleAmount) {
        this.lifestyleAmount = lifestyleAmount;
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public int getWeatherAmount() {
        return weatherAmount;
    }

    /**
     * Same as setLifestyleAmount, but for the weather part: the total is re-summed and
     * weatherIsStatic is left unchanged.
     */
    public void setWeatherAmount(int weatherAmount) {
        this.weatherAmount = weatherAmount;
        this.targetAmount = this.weightAmount + this.lifestyleAmount + this.weatherAmount;
    }

    public boolean getWeightIsStatic() {
        return weightIsStatic;
    }

    public void setWeightIsStatic(boolean weightIsStatic) {
        this.weightIsStatic = weightIsStatic;
    }

    public boolean getLifestyleIsStatic() {
        return lifestyleIsStatic;
    }

    /**
     * Changing a static flag does not alter any amount; it only affects later setWeightAmount
     * calls.
     */
    public void setLifestyleIsStatic(boolean lifestyleIsStatic) {
        this.lifestyleIsStatic = lifestyleIsStatic;
    }

    public boolean getWeatherIsStatic() {
        return weatherIsStatic;
    }

    public void setWeatherIsStatic(boolean weatherIsStatic) {
        this.weatherIsStatic = weatherIsStatic;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Changes only the input weight; weightAmount and the total stay as they are until
     * setWeightAmount is called.
     */
    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * Sets the weight and the Google Fit flag together; the other source flags and all times keep
     * their values.
     */
    public void setWeight(int weight, boolean weightFromGoogleFit) {
        this.weight = weight;
        this.weightFromGoogleFit = weightFromGoogleFit;
    }

    public boolean getWeightFromGoogleFit() {
        return weightFromGoogleFit;
    }

    public void setWeightFromGoogleFit(boolean weightFromGoogleFit) {
        this.weightFromGoogleFit = weightFromGoogleFit;
    }

    public long getGoogleFitWeightTime() {
        return googleFitWeightTime;
    }

    public void setGoogleFitWeightTime(long googleFitWeightTime) {
        this.googleFitWeightTime = googleFitWeightTime;
    }

    public boolean getWeightFromSHealth() {
        return weightFromSHealth;
    }

    public void setWeightFromSHealth(boolean weightFromSHealth) {
        this.weightFromSHealth = weightFromSHealth;
    }

    public long getSHealthWeightTime() {
        return sHealthWeightTime;
    }

    public void setSHealthWeightTime(long sHealthWeightTime) {
        this.sHealthWeightTime = sHealthWeightTime;
    }

    public boolean getWeightFromFitbit() {
        return weightFromFitbit;
    }

    public void setWeightFromFitbit(boolean weightFromFitbit) {
        this.weightFromFitbit = weightFromFitbit;
    }

    public long getFitbitWeightTime() {
        return fitbitWeightTime;
    }

    public void setFitbitWeightTime(long fitbitWeightTime) {
        this.fitbitWeightTime = fitbitWeightTime;
    }

    public int getLifestyle() {
        return lifestyle;
    }

    /**
     * The new lifestyle reaches the lifestyle part only on the next setWeightAmount, and only
     * while lifestyleIsStatic is false.
     */
    public void setLifestyle(int lifestyle) {
        this.lifestyle = lifestyle;
    }

    public int getWeather() {
        return weather;
    }

    /**
     * The new weather reaches the weather part only on the next setWeightAmount, and only while
     * weatherIsStatic is false.
     */
    public void setWeather(int weather) {
        this.weather = weather;
    }
}
