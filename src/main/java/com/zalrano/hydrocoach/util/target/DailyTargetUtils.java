/*
 * Computes a daily drinking target and stores the per-day records it depends on (weight,
 * lifestyle, weather and the target breakdown) through the app's content provider. Reads query the
 * latest non-deleted row created at or before a given time. When no row is found, they fall back
 * to an account preference or a fixed default. Writes first update the rows created inside the
 * diary day's start–end window, and insert a new row stamped with the reminder start time only
 * when nothing matched. When a past day is written with updateFuture true, the following day is
 * first re-saved with the value it currently resolves to, in a single non-recursive step.
 */
package com.zalrano.hydrocoach.util.target;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachProvider;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;

/**
 * Database related utils
 */
public class DailyTargetUtils {
    private static final String TAG = BaseLogUtils.makeLogTag(DailyTargetUtils.class);

    // region --- DAILY TARGET QUERY ---
    public static int calculateDailyTarget(Context context, DiaryDay diaryDay, int lifestyle, int gender, int weight, int weather, boolean isNursing, boolean isPregnant, int unitTypeId) {
        int weightAmount = 0;
        int lifestyleAmount = 0;
        int weatherAmount = 0;
        // The two arguments bind client_created_at to the diary day's end and is_deleted to 0;
        // with ORDER_BY descending, the first row is the one most recently created up to that
        // moment.
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.TargetAmounts.buildTargetAmountDayUri(diaryDay.getDiaryDayEndTime().getMillis()),
                TargetAmountsDayQuery.PROJECTION, TargetAmountsDayQuery.SELECTION,
                new String[]{String.valueOf(diaryDay.getDiaryDayEndTime().getMillis()), "0"},
                TargetAmountsDayQuery.ORDER_BY)) {
            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Static flags are stored as integers, and any non-zero value counts as static.
                boolean weightIsStatic = cursor.getInt(cursor.getColumnIndex("weight_is_static")) != 0;
                boolean lifestyleIsStatic = cursor.getInt(cursor.getColumnIndex("lifestyle_is_static")) != 0;
                boolean weatherIsStatic = cursor.getInt(cursor.getColumnIndex("weather_is_static")) != 0;

                if (weightIsStatic) {
                    weightAmount = cursor.getInt(cursor.getColumnIndex("weight_amount"));
                } else {
                    weightAmount = getWeightAmount(weight, gender, isNursing, isPregnant, unitTypeId);
                }

                if (lifestyleIsStatic) {
                    lifestyleAmount = cursor.getInt(cursor.getColumnIndex("lifestyle_amount"));
                } else {
                    // weightAmount may be the stored static value here, so a non-static lifestyle
                    // part scales from whatever weight amount was fixed for the day.
                    lifestyleAmount = getLifestyleAmount(weightAmount, lifestyle, unitTypeId);
                }

                if (weatherIsStatic) {
                    weatherAmount = cursor.getInt(cursor.getColumnIndex("weather_amount"));
                } else {
                    weatherAmount = getWeatherAmount(weightAmount, weather, unitTypeId);
                }
            } else {
                // No target row in effect for this day, so every part is calculated from the
                // passed-in values.
                weightAmount = getWeightAmount(weight, gender, isNursing, isPregnant, unitTypeId);
                lifestyleAmount = getLifestyleAmount(weightAmount, lifestyle, unitTypeId);
                weatherAmount = getWeatherAmount(weightAmount, weather, unitTypeId);
            }
        }
        catch (Exception ignored) {
        } finally {
            // This covers a zero or negative weight part, and also any exception thrown before
            // weightAmount was set, since such exceptions are swallowed above. The fallback uses
            // the account's default unit type, not the unitTypeId argument.
            if (weightAmount <= 0) {
                return ConstUtils.getDefaultDailyTarget(AccountPreferences.getInstance(context).getDefaultUnitTypeId());
            }
        }

        int dailyTargetTotal = (weightAmount + lifestyleAmount + weatherAmount);

        BaseLogUtils.LOGD(TAG, String.format("daily target: %s ml", dailyTargetTotal));
        return dailyTargetTotal;
    }

    /**
     * Same as the full overload with updateFuture set to true.
     */
    public static void saveTargetAmount(Context context, DiaryDay diaryDay, DailyTarget dailyTarget) {
        saveTargetAmount(context, diaryDay, dailyTarget, true);
    }

    /**
     * Unpacks the DailyTarget into the column-level overload.
     */
    public static void saveTargetAmount(Context context, DiaryDay diaryDay, DailyTarget dailyTarget, boolean updateFuture) {
        saveTargetAmount(context, diaryDay, dailyTarget.getTargetAmount(), dailyTarget.getWeightAmount(), dailyTarget.getLifestyleAmount(),
                dailyTarget.getWeatherAmount(), dailyTarget.getWeightIsStatic(), dailyTarget.getLifestyleIsStatic(), dailyTarget.getWeatherIsStatic(), updateFuture);
    }

    /**
     * For a past day, the next diary day is saved first with what DailyTargetHolder currently
     * returns for it. The nested call passes false, so at most one extra day is written.
     */
    public static void saveTargetAmount(Context context, DiaryDay diaryDay, int targetAmount, int weightAmount, int lifestyleAmount, int weatherAmount, boolean weightIsStatic, boolean lifestyleIsStatic, boolean weatherIsStatic, boolean updateFuture) {
        // update the next diary day if this diary day is in the past
        if (diaryDay.isPast() && updateFuture) {
            DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDay);
            DailyTarget futureDailyTarget = DailyTargetHolder.getInstance().get(context, nextDiaryDay);
            saveTargetAmount(context, nextDiaryDay, futureDailyTarget, false);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("amount", targetAmount);
        contentValues.put("weight_amount", weightAmount);
        contentValues.put("weight_is_static", weightIsStatic);
        contentValues.put("lifestyle_amount", lifestyleAmount);
        contentValues.put("lifestyle_is_static", lifestyleIsStatic);
        contentValues.put("weather_amount", weatherAmount);
        contentValues.put("weather_is_static", weatherIsStatic);
        contentValues.put("is_deleted", 0);
        contentValues.put("client_updated_at", System.currentTimeMillis());

        // Matches rows by client_created_at within the diary day's start and end, inclusive. Every
        // matching row receives the full set of values.
        int count = context.getContentResolver().update(HydrocoachContract.TargetAmounts.CONTENT_URI,
                contentValues, TargetAmountsDayQuery.SET_SELECTION,
                new String[]{String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()),
                        String.valueOf(diaryDay.getDiaryDayEndTime().getMillis())});
        // client_created_at is only added on insert, so updates leave an existing row's creation
        // time unchanged. The same ContentValues, already holding every column, is reused for the
        // insert.
        if (count == 0) {
            contentValues.put("client_created_at", diaryDay.getReminderStartTime().getMillis());
            Uri uri = context.getContentResolver().insert(HydrocoachContract.TargetAmounts.CONTENT_URI, contentValues);
            BaseLogUtils.LOGD(TAG, "Target Amount inserted: " + uri);
        }
    }

    /**
     * Column names and selections for the target amount table. The selection arguments are
     * supplied by the callers in this class.
     */
    public interface TargetAmountsDayQuery {
        /**
         * calculateDailyTarget reads these columns by name through getColumnIndex, so their order
         * here does not affect it.
         */
        String[] PROJECTION = {
                "amount",
                "weight_amount",
                "weight_is_static",
                "lifestyle_amount",
                "lifestyle_is_static",
                "weather_amount",
                "weather_is_static",
        };

        /**
         * Position of "amount" in PROJECTION.
         */
        int AMOUNT = 0;
        int _TOKEN = 4;

        /**
         * Two placeholders, a time and the is_deleted flag. Combined with ORDER_BY it yields the
         * row in effect at that time.
         */
        String SELECTION = "client_created_at<=? AND is_deleted=?";
        /**
         * Two placeholders, a window start and end, both inclusive. The save methods use it to
         * find the rows of one diary day.
         */
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
        String LIMIT = "1";
        String ORDER_BY = "client_created_at DESC";
    }

    /**
     * Returns the base amount that the lifestyle and weather parts scale from, rounded either to
     * whole fluid ounces (unit type 2) or to the nearest 10.
     */
    public static int getWeightAmount(int weight, int gender, boolean isNursing, boolean isPregnant, int unitTypeId) {
        int weightAmount;
        // A weight of -1 derives the base from the default daily target divided by the account's
        // own lifestyle factor. For instance, a target of 2500 and a factor of 1.25 give 2000. The
        // lifestyle comes from preferences read with the provider's context, not from any
        // argument.
        if (weight == -1) {
            weightAmount = Math.round(ConstUtils.getDefaultDailyTarget(unitTypeId)/ (ConstUtils.Hydration.getLifeStyleFactor(AccountPreferences.getInstance(HydrocoachProvider.getProviderContext()).getLifeStyle())) / 10F) * 10;
        } else {
            // Weight times the gender-specific factor, divided by 1000, then scaled for nursing or
            // pregnancy and by the food-water factor.
            float amount = ConstUtils.Hydration.getMlPerKg(gender) * weight / 1000;
            amount = (isNursing || isPregnant) ? amount * ConstUtils.Hydration.getNursingFactor() : amount;
            amount = amount * ConstUtils.Hydration.getFoodWaterFactor();
            // unit type 2 rounds to whole fluid ounces
            weightAmount = (unitTypeId == 2) ? BaseUnitUtils.MetricUnits.getMlFromFloz(Math.round(BaseUnitUtils.UsUnits.getFlozFromMl(Math.round(amount)))) : Math.round(amount/10F) * 10;
        }
        return weightAmount;
    }
    // endregion

    // region --- WEIGHT QUERY ---

    public static int getWeight(Context context, long dayRealmModel) {

        // Starts from the weight saved in account preferences and replaces it with the latest
        // non-deleted weight row at or before DateUtils.getMaxTimeOfDay of the given time. On an
        // empty result or any exception, the preference value is returned.
        int weight = AccountPreferences.getInstance(context).getWeight();
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.Weights.buildWeightDayUri(DateUtils.getMaxTimeOfDay(dayRealmModel)),
                WeightQuery.PROJECTION, WeightQuery.SELECTION_DAY,
                new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(dayRealmModel)), "0"},
                WeightQuery.ORDER_BY)) {

            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                weight = cursor.getInt(cursor.getColumnIndex("weight"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGE(TAG, "error requesting weight from db", e);
        }

        return weight;
    }

    /**
     * Same selection scheme as TargetAmountsDayQuery, applied to the weights table.
     */
    public interface WeightQuery {
        String[] PROJECTION = {
                "weight"
        };

        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
        String ORDER_BY = "client_created_at DESC";
    }

    /**
     * Writes a plain weight with future carry-over enabled, all source flags false and all source
     * times 0.
     */
    public static void updateWeight(Context context, DiaryDay diaryDay, int weight) {
        updateWeight(context, diaryDay, weight, true, false, 0, false, 0, false, 0);
    }

    /**
     * The next day's carried-over weight is the one it currently resolves to, which is read before
     * this day's row is changed. It is re-saved with every source flag cleared.
     */
    public static void updateWeight(Context context, DiaryDay diaryDay, int weight, boolean updateFuture, boolean fromGoogleFit, long googleFitTime, boolean fromSHealth, long sHealthTime, boolean fromFitbit, long fitbitTime) {
        // update the next diary day if this diary day is in the past
        if (diaryDay.isPast() && updateFuture) {
            DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDay);
            int weight1 = getWeight(context, nextDiaryDay.getDay().getMillis());
            updateWeight(context, nextDiaryDay, weight1, false, false, 0, false, 0, false, 0);
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("weight", weight);
        contentValues.put("from_google_fit", fromGoogleFit);
        contentValues.put("google_fit_time", googleFitTime);
        contentValues.put("from_shealth", fromSHealth);
        contentValues.put("shealth_time", sHealthTime);
        contentValues.put("from_fitbit", fromFitbit);
        contentValues.put("fitbit_time", fitbitTime);
        contentValues.put("is_deleted", 0);
        contentValues.put("client_updated_at", System.currentTimeMillis());
        // Any NullPointerException from the update or insert is swallowed, so the method returns
        // without any signal.
        try {
            int count = context.getContentResolver().update(HydrocoachContract.Weights.CONTENT_URI,
                    contentValues, WeightQuery.SET_SELECTION,
                    new String[]{String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()),
                            String.valueOf(diaryDay.getDiaryDayEndTime().getMillis())});

            if (count == 0) {
                contentValues.put("client_created_at", diaryDay.getReminderStartTime().getMillis());

                Uri uri = context.getContentResolver().insert(HydrocoachContract.Weights.CONTENT_URI, contentValues);
                BaseLogUtils.LOGD(TAG, "Weight inserted " + uri);
            }
        } catch (NullPointerException ignored) {

        }
    }
    // endregion

    // region --- WEATHER QUERY ---

    public static int getWeatherAmount(int weightAmount, int temperature, int unitTypeId) {
        // Returns only the extra over weightAmount: weightAmount times the factor, minus
        // weightAmount. For example, 2000 with a factor of 1.1 yields 200. A factor of 1 or less
        // gives zero or a negative amount.
        float amount = (weightAmount * ConstUtils.Hydration.getWeatherFactor(temperature)) - weightAmount;
        // For unit type 2, the value is rounded to whole fluid ounces and converted back to ml. If
        // one fluid ounce is about 29.57 ml, 296 ml becomes 10 floz and then about 296 ml again.
        int weatherAmount = (unitTypeId == 2) ? BaseUnitUtils.MetricUnits.getMlFromFloz(Math.round(BaseUnitUtils.UsUnits.getFlozFromMl(Math.round(amount)))) : Math.round(amount/10F) * 10;
        return weatherAmount;
    }

    public static int getWeather(Context context, long dayRealmModel) {

        // With no row, this default of 20 is returned as is, whereas a stored temperature is first
        // passed through ConstUtils.getWeatherFromTemperature.
        int weather = 20;
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.Weather.buildWeatherDayUri(DateUtils.getMaxTimeOfDay(dayRealmModel)),
                WeatherQuery.PROJECTION, WeatherQuery.SELECTION_DAY,
                new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(dayRealmModel)), "0"},
                WeatherQuery.ORDER_BY)) {

            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                weather = ConstUtils.getWeatherFromTemperature(cursor.getInt(cursor.getColumnIndex("temperature")));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGD(TAG, e.getMessage());
        }

        return weather;
    }

    /**
     * Returns the raw stored temperature, without mapping. Its only caller in this class is
     * updateWeather, when it carries the value into the next day.
     */
    private static int getTemperature(Context context, long dayRealmModel) {
        int temperature = 20;
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.Weather.buildWeatherDayUri(DateUtils.getMaxTimeOfDay(dayRealmModel)),
                WeatherQuery.PROJECTION, WeatherQuery.SELECTION_DAY,
                new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(dayRealmModel)), "0"},
                WeatherQuery.ORDER_BY)) {
            // moveToFirst returns false on an empty cursor, which keeps the default of 20.
            if (cursor != null && cursor.moveToFirst()) {
                temperature = cursor.getInt(cursor.getColumnIndex("temperature"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGD(TAG, e.getMessage());
        }
        return temperature;
    }

    /**
     * Reads only the weather_is_static flag of the target row in effect for the day. It returns
     * false when there is no row or when the query throws.
     */
    public static boolean getWeatherIsStatic(Context context, long dayRealmModel) {
        boolean weatherIsStatic = false;
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.TargetAmounts.buildTargetAmountDayUri(DateUtils.getMaxTimeOfDay(dayRealmModel)),
                new String[]{"weather_is_static"}, TargetAmountsDayQuery.SELECTION,
                new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(dayRealmModel)), "0"},
                TargetAmountsDayQuery.ORDER_BY)) {

            if (cursor != null &&
                    cursor.getCount() > 0) {

                cursor.moveToFirst();
                weatherIsStatic = cursor.getInt(cursor.getColumnIndex("weather_is_static")) != 0;
            }
        } catch (Exception e) {
            // Nothing to do
        }

        return weatherIsStatic;
    }

    /**
     * Same as the full overload with updateFuture set to true.
     */
    public static void updateWeather(Context context, DiaryDay diaryDay, int temperature, int humidity) {
        updateWeather(context, diaryDay, temperature, humidity, true);
    }

    /**
     * Same update-then-insert pattern as the other savers, applied to the weather table.
     */
    public static void updateWeather(Context context, DiaryDay diaryDay, int temperature, int humidity, boolean updateFuture) {
        // update the next diary day if this diary day is in the past
        if (diaryDay.isPast() && updateFuture) {
            DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDay);
            // The next day receives the temperature currently in effect for it, with humidity 0.
            int nextDayTemperature = getTemperature(context, nextDiaryDay.getDay().getMillis());
            // Passing false ensures the next day does not carry over any further.
            updateWeather(context, nextDiaryDay, nextDayTemperature, 0, false);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("temperature", temperature);
        contentValues.put("humidity", humidity);
        contentValues.put("is_deleted", 0);
        contentValues.put("client_updated_at", System.currentTimeMillis());

        int count = context.getContentResolver().update(HydrocoachContract.Weather.CONTENT_URI,
                contentValues, WeatherQuery.SET_SELECTION,
                new String[]{String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()),
                        String.valueOf(diaryDay.getDiaryDayEndTime().getMillis())});

        if (count == 0) {
            contentValues.put("client_created_at", diaryDay.getReminderStartTime().getMillis());

            context.getContentResolver().insert(HydrocoachContract.Weather.CONTENT_URI, contentValues);

        }
    }

    /**
     * Query constants for the weather table. Only the temperature column is read by this class.
     */
    public interface WeatherQuery {
        String[] PROJECTION = {
                "temperature",
                "humidity"
        };

        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
        String ORDER_BY = "client_created_at DESC";
    }
    // endregion

    // region --- LIFESTYLE QUERY ---
    public static int getLifestyleAmount(int weightAmount, int lifestyle, int unitTypeId) {
        // Same extra-over-base calculation as getWeatherAmount, using the lifestyle factor. For
        // example, 2000 with a factor of 1.15 gives 300 after rounding.
        float amount = (weightAmount * ConstUtils.Hydration.getLifeStyleFactor(lifestyle)) - weightAmount;
        int lifestyleAmount = (unitTypeId == 2) ? BaseUnitUtils.MetricUnits.getMlFromFloz(Math.round(BaseUnitUtils.UsUnits.getFlozFromMl(Math.round(amount)))) : Math.round(amount/10F) * 10;
        return lifestyleAmount;
    }

    public static int getLifestyle(Context context, long dayRealmModel) {

        // The lifestyle preference is used unless a lifestyle row exists at or before
        // DateUtils.getMaxTimeOfDay of the given time. Errors keep the preference value.
        int lifestyle = AccountPreferences.getInstance(context).getLifeStyle();
        try (Cursor cursor = context.getContentResolver().query(HydrocoachContract.Lifestyles.buildLifestyleDayUri(DateUtils.getMaxTimeOfDay(dayRealmModel)),
                LifestyleQuery.PROJECTION, LifestyleQuery.SELECTION_DAY,
                new String[]{String.valueOf(DateUtils.getMaxTimeOfDay(dayRealmModel)), "0"},
                LifestyleQuery.ORDER_BY)) {

            if (cursor != null &&
                    cursor.getCount() > 0) {
                cursor.moveToFirst();
                lifestyle = cursor.getInt(cursor.getColumnIndex("lifestyle"));
            }
        } catch (Exception e) {
            BaseLogUtils.LOGD(TAG, e.getMessage());
        }

        return lifestyle;
    }

    /**
     * Same as the full overload with updateFuture set to true.
     */
    public static void updateLifestyle(Context context, DiaryDay diaryDay, int lifestyle) {
        updateLifestyle(context, diaryDay, lifestyle, true);
    }

    public static void updateLifestyle(Context context, DiaryDay diaryDay, int lifestyle, boolean updateFuture) {
        // update the next diary day if this diary day is in the past
        if (diaryDay.isPast() && updateFuture) {
            DiaryDay nextDiaryDay = DiaryDayUtils.getNextDiaryDay(context, diaryDay);
            // The local variable weight holds the next day's current lifestyle value, which is
            // read before this day is written.
            int weight = getLifestyle(context, nextDiaryDay.getDay().getMillis());
            updateLifestyle(context, nextDiaryDay, weight, false);
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("lifestyle", lifestyle);
        contentValues.put("is_deleted", 0);
        contentValues.put("client_updated_at", System.currentTimeMillis());

        // Updates every lifestyle row created within the diary day's window. If none matched, a
        // row is inserted below.
        int count = context.getContentResolver().update(HydrocoachContract.Lifestyles.CONTENT_URI,
                contentValues, LifestyleQuery.SET_SELECTION,
                new String[]{String.valueOf(diaryDay.getDiaryDayStartTime().getMillis()),
                        String.valueOf(diaryDay.getDiaryDayEndTime().getMillis())});

        if (count == 0) {
            contentValues.put("client_created_at", diaryDay.getReminderStartTime().getMillis());
            context.getContentResolver().insert(HydrocoachContract.Lifestyles.CONTENT_URI, contentValues);
        }
    }

    /**
     * Query constants for the lifestyles table, with the same selection and ordering scheme as the
     * other query interfaces.
     */
    public interface LifestyleQuery {
        String[] PROJECTION = {
                "lifestyle"
        };

        String SELECTION_DAY = "client_created_at<=? AND is_deleted=?";
        String SET_SELECTION = "client_created_at>=? AND client_created_at<=?";
        String ORDER_BY = "client_created_at DESC";
    }
    // endregion
}
