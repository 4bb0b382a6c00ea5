/*
 * Reads and writes cup sizes and drink logs through the app's content provider, and seeds sample
 * cups and several weeks of sample intake. Drink-log inserts come in two layers: the diary-day
 * variant works out the intake time and then delegates to the raw insert. The raw insert cancels
 * the pending drink notification and returns the new row id parsed from the provider's Uri. Cup
 * queries filter out rows flagged is_deleted, while the updates match on _id alone.
 */
package com.zalrano.hydrocoach.util.intake;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.provider.HydrocoachContract.CupSizes;
import com.zalrano.hydrocoach.provider.HydrocoachContract.DrinkLogs;
import com.zalrano.hydrocoach.share.utils.BaseConsts;
import com.zalrano.hydrocoach.share.utils.BaseLogUtils;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils.MetricUnits;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.share.utils.intake.Cup;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.NotificationUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class CupUtils {
    /**
     * SELECTION loads one cup by id and also drops soft-deleted rows; SELECTION_ID_ONLY matches on
     * the id only.
     */
    public interface CupQuery extends Cup.CupQuery {
        String SELECTION = "_id = ? AND is_deleted = 0";
        String SELECTION_ID_ONLY = "_id = ? ";
    }

    /**
     * Picks a cup other than the given one, of the same unit type, used at least once and not
     * deleted. The sort ranks by use_count, then favorites first, then smallest amount, and LIMIT
     * 1 is carried on the sort string so only the top row is wanted.
     */
    public interface SecondNotificationCupQuery extends Cup.CupQuery {
        String SELECTION = "_id != ? AND "
            + "unit_type_id = ? AND "
                + "use_count != 0 AND "
                + "is_deleted = 0";
        String SORT = "use_count DESC, "
            + "is_favorit DESC, "
            + "amount ASC "
            + "LIMIT 1";
    }

    // increments use_count by one
    public static int updateCupUseCount(Context context, int cupId, int oldUseCount) {
        int updatedRows = 0;
        // A cupId of -1 means no cup, so nothing is written and 0 is returned. The new count comes
        // from the caller's oldUseCount, e.g. 4 becomes 5, rather than from the stored row.
        if (cupId != -1) {
            final ContentValues values = new ContentValues();
            values.put("client_updated_at", System.currentTimeMillis());
            values.put("use_count", oldUseCount + 1);
            // Writes through the Uri with the suppress-observer call parameter added, and returns
            // the number of rows the provider reports.
            updatedRows = context.getContentResolver().update(HydrocoachContract.addSuppressObserverCallParameter(CupSizes.CONTENT_URI), values,
                    "_id=?",
                    new String[]{String.valueOf(cupId)});
        }
        return updatedRows;
    }

    /**
     * Stores every value as given with is_deleted false, and returns the new row id parsed from
     * the returned Uri. In this argument list amountFlozOriginal comes before amountMlOriginal,
     * the reverse of insertOrUpdateCupSize and updateDrinkLog.
     */
    public static int insertDrinkLog(Context context,
                                     int amountMlOrFloz,
                                     long dateTimeMillisUtc,
                                     long dateTimeCreatedUtc,
                                     int color,
                                     int cupId,
                                     int cupThemeId,
                                     String title,
                                     int amountFlozOriginal,
                                     int amountMlOriginal,
                                     int hydrationFactor,
                                     boolean suppressObservers) {
        BaseLogUtils.LOGD("CupUtils", "intake time: "+ FormatUtils.formatDateTimeString(dateTimeMillisUtc, context));
        final ContentValues values = new ContentValues();
        values.put("client_created_at", dateTimeCreatedUtc);
        values.put("amount", amountMlOrFloz);
        values.put("is_deleted", false);
        values.put("color", color);
        values.put("cup_theme_id", cupThemeId);
        values.put("cup_type_id", cupId);
        values.put("title", title);
        values.put("max_amount_ml", amountMlOriginal);
        values.put("max_amount_floz", amountFlozOriginal);
        values.put("hydration_factor", hydrationFactor);
        values.put("intake_date_time", dateTimeMillisUtc);

        final Uri insertedUri;
        // The pending drink notification is cancelled before the insert, whichever observer mode
        // is used.
        NotificationUtils.cancelDrinkNotification(context);
        // With suppressObservers the suppress-observer call parameter is added to the Uri;
        // otherwise the plain content Uri is used.
        if (suppressObservers) {
            insertedUri = context.getContentResolver().insert(HydrocoachContract.addSuppressObserverCallParameter(DrinkLogs.CONTENT_URI), values);
        } else {
            insertedUri = context.getContentResolver().insert(DrinkLogs.CONTENT_URI, values);
        }
        return Integer.parseInt(DrinkLogs.getDrinkLogId(insertedUri));
    }

    /**
     * Works out the intake time from the diary day, then calls the raw insert, passing the current
     * time as the creation time in every case.
     */
    public static int insertDrinkLog(Context context,
                                     DiaryDay diaryDay,
                                     int amountMlOrFloz,
                                     long dateTimeMillisUtc,
                                     boolean addedViaTimePicker,
                                     int color,
                                     int cupId,
                                     int cupThemeId,
                                     String title,
                                     int amountFlozOriginal,
                                     int amountMlOriginal,
                                     int hydrationFactor,
                                     boolean suppressObservers) {
        final long nowMillis = System.currentTimeMillis();

        //only change dateTime if not set by time picker already
        if (!addedViaTimePicker) {
            BaseLogUtils.LOGD("CupUtils", diaryDay.getDiaryDayStartTime().toString()+" - "+diaryDay.getDiaryDayEndTime().toString());
            //if the diary day is today, the time is now
            if (diaryDay.isToday()) {
                dateTimeMillisUtc = nowMillis;
            } else {
                //handle if diary day is not today, date=day of intakeday, time is now, but after diary day start time + 1d
                final DateTime now = DateTime.now();
                // Combines the diary day's date with the current clock time. Example: if that
                // day's start time were 04:00 and the clock reads 02:30, newDate is 02:30 on that
                // date, which is before the start, so a day is added and the intake lands at 02:30
                // on the next calendar day.
                final DateTime newDate = diaryDay.getDay().withTime(
                        now.getHourOfDay(),
                        now.getMinuteOfHour(),
                        now.getSecondOfMinute(),
                        now.getMillisOfSecond());
                final DateTime newDatePlusDay;
                if (newDate.isBefore(diaryDay.getDiaryDayStartTime())) {
                    newDatePlusDay = newDate.plusDays(1);
                } else {
                    newDatePlusDay = newDate;
                }
                dateTimeMillisUtc = newDatePlusDay.getMillis();
            }
        }

        // nowMillis is read once at the top, so for today the intake time and the creation time
        // are the same instant.
        return insertDrinkLog(context,
                amountMlOrFloz,
                dateTimeMillisUtc,
                nowMillis,
                color,
                cupId,
                cupThemeId,
                title,
                amountFlozOriginal,
                amountMlOriginal,
                hydrationFactor,
                suppressObservers);
    }

    /**
     * Always issues an insert with _id set to existingCupId and never calls update; the seeding
     * code passes -1. Returns the row id parsed from the Uri the provider returns.
     */
    public static int insertOrUpdateCupSize(Context context,
                                            int existingCupId,
                                            int amountMlOrFloz,
                                            int unitTypeId,
                                            String title,
                                            int color,
                                            int hydrationFactor,
                                            int amountMlOriginal,
                                            int amountFlozOriginal,
                                            int cupType,
                                            int cupTheme) {
        final Uri insertedUri;
        final ContentValues values = new ContentValues();
        values.put("_id", existingCupId);
        values.put("unit_type_id", unitTypeId);
        values.put("title", title);
        values.put("amount", amountMlOrFloz);
        values.put("color", color);
        values.put("hydration_factor", hydrationFactor);
        values.put("max_amount_floz", amountFlozOriginal);
        values.put("max_amount_ml", amountMlOriginal);
        values.put("cup_type_id", cupType);
        values.put("cup_theme_id", cupTheme);

        // insert row
        insertedUri = context.getContentResolver().insert(CupSizes.CONTENT_URI,
                values);

        return Integer.parseInt(CupSizes.getCupSizeId(insertedUri));
    }

    /**
     * Overwrites the listed columns and the intake time of the row with drinkLogId, and stamps
     * client_updated_at. It leaves is_deleted and any cup's use count untouched. Uses the plain
     * content Uri without the suppress-observer parameter, and returns the number of rows updated,
     * which is 0 when no row has that id.
     */
    public static int updateDrinkLog(Context context,
                                     int drinkLogId,
                                     int amountMlOrFloz,

                                     String title,
                                     int color,
                                     int hydrationFactor,
                                     int amountMlOriginal,
                                     int amountFlozOriginal,
                                     int cupType,
                                     int cupTheme,
                                     long dateTimeLong) {
        final int updatedRows;
        final ContentValues values = new ContentValues();
        values.put("_id", drinkLogId);
        values.put("title", title);
        values.put("amount", amountMlOrFloz);
        values.put("color", color);
        values.put("hydration_factor", hydrationFactor);
        values.put("max_amount_floz", amountFlozOriginal);
        values.put("max_amount_ml", amountMlOriginal);
        values.put("cup_type_id", cupType);
        values.put("cup_theme_id", cupTheme);

        values.put("intake_date_time", dateTimeLong);
        values.put("client_updated_at", System.currentTimeMillis());


        // update row
        updatedRows = context.getContentResolver().update(DrinkLogs.CONTENT_URI, values,
                "_id=?",
                new String[]{String.valueOf(drinkLogId)});

        return updatedRows;
    }

    // get single cup
    public static Cup getCup(final Context context, final int cupId) {
        Cursor cursor = context.getContentResolver().query(CupSizes.CONTENT_URI,
                CupQuery.PROJECTION,
                CupQuery.SELECTION,
                new String[]{String.valueOf(cupId)},
                null);
        // Returns null when the query yields no cursor, no row, or only a soft-deleted row; the
        // finally block closes the cursor even on the early return.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new Cup(cursor, false);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Sets is_favorit on the row and stamps client_updated_at, returning true when at least one
     * row changed. Unlike getCup, the selection does not exclude deleted rows.
     */
    public static boolean markAsFavorite(Context context, int cupId, boolean markAsFavorite) {
        boolean success = false;
        final ContentValues values = new ContentValues();
        values.put("is_favorit", markAsFavorite);
        values.put("client_updated_at", System.currentTimeMillis());
        int updateResult = context.getContentResolver().update(CupSizes.CONTENT_URI,
                values,
                "_id=?",
                new String[]{String.valueOf(cupId)});
        if (updateResult > 0) {
            success = true;
        }
        return success;
    }

    /**
     * Inserts ten sample cups, marks the first two as favorites and returns the first one's id.
     * For unit type 1 each amount is the ml figure; for any other unit type the floz figure is
     * passed through MetricUnits.getMlFromFloz.
     */
    public static int insertTestCupSizes(Context context, int unitTypeId) {
        final int id1ToSet = insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 250 : MetricUnits.getMlFromFloz(12),
                unitTypeId,
                context.getString(R.string.default_cup_title_water),
                -14641678,
                100,
                250,
                MetricUnits.getMlFromFloz(12),
                3050,
                10);

        final int id2ToSet = insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 1500 : MetricUnits.getMlFromFloz(80),
                unitTypeId,
                context.getString(R.string.default_cup_title_jug),
                -14641678,
                100,
                1500,
                MetricUnits.getMlFromFloz(80),
                6010,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 250 : MetricUnits.getMlFromFloz(8),
                unitTypeId,
                context.getString(R.string.default_cup_title_lemonade),
                -26624,
                100,
                250,
                MetricUnits.getMlFromFloz(8),
                3030,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 125 : MetricUnits.getMlFromFloz(8),
                unitTypeId,
                context.getString(R.string.default_cup_title_wine),
                -769226,
                100,
                125,
                MetricUnits.getMlFromFloz(8),
                2010,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 250 : MetricUnits.getMlFromFloz(12),
                unitTypeId,
                context.getString(R.string.default_cup_title_tea),
                -11751600,
                100,
                250,
                MetricUnits.getMlFromFloz(12),
                3010,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 250 : MetricUnits.getMlFromFloz(12),
                unitTypeId,
                context.getString(R.string.default_cup_title_coffee),
                -8825528,
                100,
                250,
                MetricUnits.getMlFromFloz(12),
                3040,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 1000 : MetricUnits.getMlFromFloz(40),
                unitTypeId,
                context.getString(R.string.default_cup_title_sportbottle),
                -14641678,
                100,
                1000,
                MetricUnits.getMlFromFloz(40),
                6020,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 1000 : MetricUnits.getMlFromFloz(40),
                unitTypeId,
                context.getString(R.string.default_cup_title_tea),
                -11751600,
                100,
                1000,
                MetricUnits.getMlFromFloz(40),
                7010,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 9999 : MetricUnits.getMlFromFloz(999),
                unitTypeId,
                context.getString(R.string.default_cup_title_water),
                -14641678,
                100,
                9999,
                MetricUnits.getMlFromFloz(999),
                8020,
                10);

        insertOrUpdateCupSize(
                context,
                -1,
                unitTypeId == 1 ? 9998 : MetricUnits.getMlFromFloz(998),
                unitTypeId,
                context.getString(R.string.default_cup_title_water),
                -14641678,
                100,
                9998,
                MetricUnits.getMlFromFloz(998),
                8020,
                10);

        // Only the first two ids are kept, so only those two cups are marked.
        markAsFavorite(context, id1ToSet, true);
        markAsFavorite(context, id2ToSet, true);

        return id1ToSet;
    }

    /**
     * Fills today with two entries at 10:00, then fills the days back to the previous Sunday with
     * the default daily target, then seven more days from that point backwards with fixed amounts.
     */
    public static void insertTestDrinkLogs(Context context, int unitTypeId, int firstCupId) {
        // insert drink logs
        DateTime now = DateTime.now();
        // Every sample entry inherits 10:00 as its time of day, because all later dates are
        // derived from this value with minusDays.
        now = now.withTime(10, 0, 0, 0);

        int defaultTarget = BaseConsts.getDefaultDailyTarget(unitTypeId);
        long dateLongCurrentDay = now.getMillis();

        // For every sample log the title is null and the creation time equals the intake time.
        CupUtils.insertDrinkLog(context,
                unitTypeId == 1 ? 250 : MetricUnits.getMlFromFloz(12),
                dateLongCurrentDay,
                dateLongCurrentDay,
                -14641678,
                3050,
                10,
                null,
                MetricUnits.getMlFromFloz(12),
                250,
                100,
                false);

        int actual2 = unitTypeId == 1 ? 2750 : MetricUnits.getMlFromFloz(93);
        CupUtils.insertDrinkLog(context,
                actual2,
                dateLongCurrentDay,
                dateLongCurrentDay,
                -14641678,
                3050,
                10,
                null,
                MetricUnits.getMlFromFloz(93),
                2750,
                100,
                false);

        //insert further target reached values back to the last sunday
        DateTime dayForInsert = now.minusDays(1);

        //if today is not sunday, fill the days back to the last sunday
        if (now.getDayOfWeek() != DateTimeConstants.SUNDAY) {
            // Example: on a Wednesday, Tuesday and Monday each get defaultTarget, and the loop
            // stops on Sunday without inserting it. On a Sunday the branch is skipped, so
            // dayForInsert stays on Saturday.
            while (dayForInsert.getDayOfWeek() != DateTimeConstants.SUNDAY) {
                long dateTimeLong = dayForInsert.getMillis();
                CupUtils.insertDrinkLog(context,
                        defaultTarget,
                        dateTimeLong,
                        dateTimeLong,
                        -14641678,
                        3050,
                        10,
                        null,
                        defaultTarget,
                        defaultTarget,
                        100,
                        false);
                dayForInsert = dayForInsert.minusDays(1);
            }
        }

        // Per-day amounts for the week loop, indexed from the first day it fills going backwards;
        // floz holds the matching figures used when unitTypeId is not 1.
        int[] ml = {2750, 1750, 2250, 250, 1750, 3000, 2500};

        int[] floz = {
                92,
                52,
                78,
                12,
                52,
                100,
                78
        };
        //insert the whole week before
        for (int i = 0; i < 7; i++) {
            // actual also fills both original-amount slots, so each sample log's max amounts equal
            // its amount.
            int actual = unitTypeId == 1 ? ml[i] : MetricUnits.getMlFromFloz(floz[i]);

            long dateTimeLong = dayForInsert.getMillis();
            CupUtils.insertDrinkLog(context,
                    actual,
                    dateTimeLong,
                    dateTimeLong,
                    -14641678,
                    3050,
                    10,
                    null,
                    actual,
                    actual,
                    100,
                    false);

            // Continuing the Wednesday example, index 0 goes to Sunday and index 6 goes to the
            // Monday six days before it.
            dayForInsert = dayForInsert.minusDays(1);
        }
    }

    /**
     * Returns the top-ranked cup per SecondNotificationCupQuery, or null when no other used,
     * undeleted cup of that unit type exists; the cursor is closed whenever one was returned.
     */
    public static Cup getSecondNotificationCup(Context context, int todaysFirstCupId, int unitTypeId) {
        Cursor cursor = context.getContentResolver().query(CupSizes.CONTENT_URI,
                SecondNotificationCupQuery.PROJECTION,
                SecondNotificationCupQuery.SELECTION,
                new String[]{String.valueOf(todaysFirstCupId), String.valueOf(unitTypeId)},
                SecondNotificationCupQuery.SORT);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new Cup(cursor, false);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }
}
