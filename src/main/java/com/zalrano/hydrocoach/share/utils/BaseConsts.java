/*
 * Collects shared sentinel values, default cup and target amounts, reminder-window hours and
 * notification ids. The unit-based getters choose the US value for the US code and fall back to
 * the metric value for metric or any unknown code. The reminder-time helpers keep the calendar day
 * of a given instant and pin its clock to the default start or end hour. They come in
 * Calendar/millis and Joda DateTime forms.
 */
package com.zalrano.hydrocoach.share.utils;

import android.content.Context;

import com.zalrano.hydrocoach.share.R;

import java.util.Calendar;

import org.joda.time.DateTime;

public class BaseConsts {

    /**
     * Sentinel for "no date"; BaseFormatUtils.getMillisFromShortDateString returns it when parsing
     * fails.
     */
    public static final long ID_EMPTY_DATE = -5364666000000L;
    public static final int ID_EMPTY_INT = -1;
    /**
     * BaseDateUtils.parseRemindingTimeString treats this string as "no time set" and returns null
     * for it.
     */
    public static final String ID_EMPTY_STRING = "-1";
    public static final boolean ID_EMPTY_BOOLEAN = false;
    public static final int DEFAULT_CUP_AMOUNT_ML = 330;
    public static final int DEFAULT_CUP_AMOUNT_FL_OZ = 335;
    public static final int DEFAULT_CUP_MAX_AMOUNT_ML = 330;
    public static final int DEFAULT_CUP_MAX_AMOUNT_FL_OZ = 335;
    public static final int DEFAULT_CUP_COLOR = 0xFF2095F2;
    public static final String EMAIL_ZALRANO_SUPPORT = "office@vendor.example";
    public static final String GUEST_ACCOUNT = "guest_account";
    /**
     * BaseAccountUtils.isAuthenticated rejects this id as a non-signed-in account.
     */
    public static final String EMPTY_ACCOUNT = "guest";

    public static final int DEFATULT_REMINDER_START_HOUR_OF_DAY = 8;
    public static final int DEFATULT_REMINDER_END_HOUR_OF_DAY = 20;
    public static final String DEFAULT_REMINDER_START_STRING = "08:00";
    public static final String DEFAULT_REMINDER_END_STRING = "20:00";
    /**
     * Marker for a disabled reminder time; parseRemindingTimeString yields null for it.
     */
    public static final String REMINDER_OFF = "-99";

    /**
     * Distinct ids let each kind of notification be posted and replaced on its own, without
     * overwriting the others.
     */
    public static final int PERMA_NOTIFICATION_ID = 1;
    public static final int EXPORT_NOTIFICATION_ID = 2;
    public static final int DRINK_NOTIFICATION_ID_PHONE = 0;
    public static final int DRINK_NOTIFICATION_ID_WEAR = 3;
    public static final int REENGAGEMENT_NOTIFICATION_ID = 4;

    /**
     * The US code gets the fl-oz constant; metric and any unrecognised code get the ml constant.
     */
    public static int getDefaultCupSizeAmount(int unitSystem) {
        switch (unitSystem) {
            case BaseConsts$Units.US:
                return DEFAULT_CUP_AMOUNT_FL_OZ;
            case BaseConsts$Units.METRIC:
                return DEFAULT_CUP_AMOUNT_ML;
            default:
                return DEFAULT_CUP_AMOUNT_ML;
        }
    }

    public static int getDefaultMaxCupSizeAmount(int unitSystem) {
        switch (unitSystem) {
            case BaseConsts$Units.US:
                return DEFAULT_CUP_MAX_AMOUNT_FL_OZ;
            case BaseConsts$Units.METRIC:
                return DEFAULT_CUP_MAX_AMOUNT_ML;
            default:
                return DEFAULT_CUP_MAX_AMOUNT_ML;
        }
    }

    /**
     * Keeps the calendar date of the instant in the default time zone and sets the clock to
     * 08:00:00.000. For example, any moment of a day maps to 08:00 of that same day.
     */
    public static long getDefaultReminderStartTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, BaseConsts.DEFATULT_REMINDER_START_HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDefaultReminderStartTimeString() {
        return DEFAULT_REMINDER_START_STRING;
    }

    /**
     * Uses the current moment, so the result is 08:00 today.
     */
    public static long getDefaultReminderStartTime() {
        return getDefaultReminderStartTime(System.currentTimeMillis());
    }

    /**
     * Joda variant: keeps the DateTime's own zone and date and sets the time to 08:00:00.000.
     */
    public static DateTime getDefaultReminderStartTime(DateTime date) {
        return date.withTime(DEFATULT_REMINDER_START_HOUR_OF_DAY, 0, 0, 0);
    }

    /**
     * Same as the start variant, but it pins the instant's day to 20:00:00.000.
     */
    public static long getDefaultReminderEndTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, BaseConsts.DEFATULT_REMINDER_END_HOUR_OF_DAY);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static String getDefaultReminderEndTimeString() {
        return DEFAULT_REMINDER_END_STRING;
    }

    public static long getDefaultReminderEndTime() {
        return getDefaultReminderEndTime(System.currentTimeMillis());
    }

    /**
     * Joda variant: keeps the date and zone of the given DateTime and sets the time to
     * 20:00:00.000.
     */
    public static DateTime getDefaultReminderEndTime(DateTime date) {
        return date.withTime(DEFATULT_REMINDER_END_HOUR_OF_DAY, 0, 0, 0);
    }

    /**
     * The US default is 70 fl oz passed through BaseUnitUtils.MetricUnits.getMlFromFloz; metric
     * and unknown systems get 2000.
     */
    public static int getDefaultDailyTarget(int unitSystem) {
        switch (unitSystem) {
            case BaseConsts$Units.US:
                return BaseUnitUtils.MetricUnits.getMlFromFloz(70);
            case BaseConsts$Units.METRIC:
                return 2000;
            default:
                return 2000;
        }
    }

    /**
     * The colour is read from the basic_blue resource at runtime and does not depend on the
     * DEFAULT_CUP_COLOR constant.
     */
    public static int getDefaultCupColor(Context context) {
        return context.getResources().getColor(R.color.basic_blue);
    }

    /**
     * The US default is 12 fl oz passed through getMlFromFloz; metric and unknown systems get 330.
     */
    public static int getDefaultIntervalAmount(int unitSystem) {
        switch (unitSystem) {
            case BaseConsts$Units.US:
                return BaseUnitUtils.MetricUnits.getMlFromFloz(12);
            case BaseConsts$Units.METRIC:
                return 330;
            default:
                return 330;
        }
    }
}
