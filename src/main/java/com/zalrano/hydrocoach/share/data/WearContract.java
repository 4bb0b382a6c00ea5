/*
 * Defines the wear-side URIs, path segments and data-map keys for each synced item, plus helpers
 * that turn stored reminder times into concrete instants. Each nested class with a PATH builds its
 * URI as the "wear:" scheme followed by "/" + PATH. Its match method recognises incoming URIs by
 * their first path segment alone, so PATH values must stay distinct. DrinkLogs and DiaryDays add
 * further numeric segments, which getDay and getId parse back out. Weekday and time-of-day work
 * uses java.util.Calendar in the device's default time zone.
 */
package com.zalrano.hydrocoach.share.data;

import android.net.Uri;

import com.zalrano.hydrocoach.share.utils.BaseConsts;
import com.zalrano.hydrocoach.share.utils.BaseDateUtils;

import java.util.Calendar;

public class WearContract {
    /**
     * Joined with a path that begins with "/", giving URIs such as wear:/cup_sizes.
     */
    private static final String WEAR_URI_SCHEME = "wear:";

    public static class BaseKeys {
        /**
         * Inherited by each class that extends BaseKeys, so CupColor.UPDATED_AT and
         * DrinkLogs.UPDATED_AT are the same string.
         */
        public static final String UPDATED_AT = "com.zalrano.hydrocoach.base.updatedat";
    }

    public static class CupColor extends BaseKeys {
        public static final String PATH = "cup_color";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String COLOR = "com.zalrano.hydrocoach.cupcolor.color";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            // Requires at least one path segment; get(0) throws IndexOutOfBoundsException on a URI
            // with an empty path. Only the first segment is compared, so wear:/cup_color/anything
            // also matches.
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class CupSizes extends BaseKeys {
        public static final String PATH = "cup_sizes";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String AMOUNTS = "com.zalrano.hydrocoach.cupsize.amounts";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class DailyTarget extends BaseKeys {
        public static final String PATH = "daily_target";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String AMOUNT = "com.zalrano.hydrocoach.dailytarget.amount";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class DefaultCup extends BaseKeys {
        public static final String PATH = "default_cup";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String AMOUNT = "com.zalrano.hydrocoach.defaultcup.amount";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class DiaryDays extends BaseKeys {
        public static final String PATH = "diary_days";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + "/" + PATH);

        private static final String REMINDER_START_FORMAT = "com.zalrano.hydrocoach.diaryday.reminderstart.%s";
        private static final String REMINDER_END_FORMAT = "com.zalrano.hydrocoach.diaryday.reminderend.%s";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }

        public static int getId (Uri uri) {
            // The second segment is the id. A missing segment throws IndexOutOfBoundsException,
            // and a non-numeric or out-of-int-range segment throws NumberFormatException.
            return Integer.valueOf(uri.getPathSegments().get(1));
        }

        public static String getReminderStartKey (long day) {
            // The key depends only on the weekday of the instant in the default time zone, so all
            // Mondays share one key. Calendar numbers days from 1 for Sunday to 7 for Saturday, so
            // a Monday gives a key ending in ".2".
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(day);
            return String.format(REMINDER_START_FORMAT, date.get(Calendar.DAY_OF_WEEK));
        }

        public static String getReminderEndKey (long day) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(day);
            return String.format(REMINDER_END_FORMAT, date.get(Calendar.DAY_OF_WEEK));
        }

        /**
         * Combines the calendar date of day with the hour and minute of startTime, both read in
         * the default time zone, and drops seconds and milliseconds. A startTime at 08:30:45 gives
         * day at 08:30:00. The date part of startTime is ignored.
         */
        public static long convertToStartDateAndTime (long day, long startTime) {
            // -5364666000000L marks a time that was not set
            if (startTime == -5364666000000L) {
                // The default comes from BaseConsts for the given day rather than from startTime.
                return BaseConsts.getDefaultReminderStartTime(day);
            }

            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(startTime);
            // reminding starts on the requested day
            Calendar remindingStart = Calendar.getInstance();
            remindingStart.setTimeInMillis(day);
            remindingStart.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            remindingStart.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            remindingStart.set(Calendar.SECOND, 0);
            remindingStart.set(Calendar.MILLISECOND, 0);
            return remindingStart.getTimeInMillis();
        }

        /**
         * Call convertToStartDateAndTime first and pass its result, since the end is placed
         * relative to that instant. Either input equal to the unset marker falls back to the
         * default end time for day.
         */
        public static long convertToEndDateAndTime (long day, long endTime, long convertedStartDateAndTime) {
            if (endTime == -5364666000000L || convertedStartDateAndTime == -5364666000000L) {
                return BaseConsts.getDefaultReminderEndTime(day);
            }
            Calendar timeCalendar = Calendar.getInstance();
            timeCalendar.setTimeInMillis(endTime);
            // reminding ends on the requested day, or one day later if not after the start
            Calendar remindingEnd = Calendar.getInstance();
            remindingEnd.setTimeInMillis(day);
            remindingEnd.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
            remindingEnd.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
            remindingEnd.set(Calendar.SECOND, 0);
            remindingEnd.set(Calendar.MILLISECOND, 0);
            // With start 22:00 and end 06:00, the end is first set to 06:00 on day, which is not
            // after the start, so it moves to 06:00 the next day. An end equal to the start also
            // moves, giving a 24-hour window. Adding DAY_OF_YEAR keeps the wall-clock time across
            // a daylight-saving change.
            if (remindingEnd.getTimeInMillis() <= convertedStartDateAndTime) {
                remindingEnd.add(Calendar.DAY_OF_YEAR, 1);
            }
            return remindingEnd.getTimeInMillis();
        }
    }

    public static class DrinkLogs extends BaseKeys {
        public static final String PATH = "drink_logs";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + "/" + PATH);
        public static final String ID = "com.zalrano.hydrocoach.drinklog.id";
        public static final String AMOUNT = "com.zalrano.hydrocoach.drinklog.amount";
        public static final String COLOR = "com.zalrano.hydrocoach.drinklog.color";
        public static final String INTAKE_TIME = "com.zalrano.hydrocoach.drinklog.time";
        public static final String ID_PHONE = "com.zalrano.hydrocoach.drinklog.idphone";

        public static String getPath (long day, long idPhone) {
            // The day segment is the value BaseDateUtils.getMinTimeOfDay returns for day, so times
            // that map to the same value share one prefix. The phone id follows as the third
            // segment, which getDay and getId read back.
            return "/" + PATH + "/" + BaseDateUtils.getMinTimeOfDay(day) + "/" + String.valueOf(idPhone);
        }

        public static Uri getUri (long day) {
            // URI for the whole day, a prefix of every per-log URI from getUri(day, idPhone).
            return Uri.parse(WEAR_URI_SCHEME + "/" + PATH + "/" + BaseDateUtils.getMinTimeOfDay(day));
        }

        public static Uri getUri (long day, long idPhone) {
            return Uri.parse(WEAR_URI_SCHEME + "/" + PATH + "/" + BaseDateUtils.getMinTimeOfDay(day) + "/" + idPhone);
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }

        public static long getId (Uri uri) {
            // Segment 2 is the phone id written by getPath or getUri(day, idPhone). A day-only URI
            // lacks it and throws IndexOutOfBoundsException.
            return Long.valueOf(uri.getPathSegments().get(2));
        }

        public static long getDay (Uri uri) {
            // Returns the getMinTimeOfDay value stored in the path, not the day argument first
            // passed in.
            return Long.valueOf(uri.getPathSegments().get(1));
        }
    }

    public static class MessagePaths {
        /**
         * These are bare names with no leading slash and no URI, unlike the key classes.
         */
        public static final String REQUEST_INITIAL_SYNC = "request_initial_sync";
        public static final String INITIAL_SYNC_DONE = "initial_sync_done";
        public static final String DELETE_DRINK_LOG = "delte_drink_log";
        public static final String OPEN_DRINK_ACTIVITY_ON_WEAR = "open_drink_activity_on_wear";
        public static final String DISMISS_DRINK_NOTIFICATION = "dismiss_drink_notification";
    }

    public static class UnitSystem extends BaseKeys {
        public static final String PATH = "unit_system";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String ID = "com.zalrano.hydrocoach.unitsystem.id";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class WearDrinkNotification extends BaseKeys {
        public static final String PATH = "wear_drink_notification";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String TITLE = "com.zalrano.hydrocoach.weardrinknotification.title";
        public static final String CONTENT = "com.zalrano.hydrocoach.weardrinknotification.content";
        public static final String UNIT = "com.zalrano.hydrocoach.weardrinknotification.unit";
        public static final String DRINK_REMINDER_DEFAULT_AMOUNT = "com.zalrano.hydrocoach.weardrinknotification.defaultamount";
        public static final String DRINK_REMINDER_LEVEL = "com.zalrano.hydrocoach.weardrinknotification.drinkreminderlevel";
        public static final String DRINK_REMINDER_REMAINING_AMOUNT = "com.zalrano.hydrocoach.weardrinknotification.remainingAmount";

        public static String getPath () {
            return "/" + PATH;
        }

        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }

    public static class WearPref extends BaseKeys {
        public static final String PATH = "wear_pref";
        public static final Uri URI = Uri.parse(WEAR_URI_SCHEME + getPath());
        public static final String DID_INITIAL_SYNC = "com.zalrano.hydrocoach.wearpref.didinitialsync";

        public static String getPath () {
            return "/" + PATH;
        }

        /**
         * The same first-segment test as the other classes, so wear:/wear_pref and any deeper path
         * match.
         */
        public static boolean match (Uri uri) {
            return uri.getPathSegments().get(0).equals(PATH);
        }
    }
}
