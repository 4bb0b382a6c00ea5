/*
 * Builds the slash-separated data paths and broadcast action strings that the phone and wear sides
 * share for each kind of synced record. Each nested class pairs its action constants with getPath
 * overloads. Most paths begin with the account string, so one account's items sit under
 * /account/...; the current-account and initial-sync paths have no account prefix. The date-based
 * overloads all funnel into a year/month/day form, so a DateTime, a millisecond time and explicit
 * numbers for the same day give the same path.
 */
package com.zalrano.hydrocoach.share.data;

import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;

import org.joda.time.DateTime;

public class HydrocoachWearContract extends HydrocoachContractBase {
    /**
     * These two names do not start with a slash, unlike every getPath result in this class.
     */
    public static final String MESSAGE_PATH_INITIAL_SYNC_REQUEST = "initial_sync_request";
    public static final String CAPABILITY_INITIAL_SYNC = "initial_sync";

    public static class CurrentAccount implements WearCurrentAccountColumns {
        public static final String ACTION_CHANGED = "com.zalrano.hydrocoach.wear.CURRENT_ACCOUNT_CHANGED";

        public static String getPath () {
            return String.format("/%s", "current_account");
        }
    }

    public static class Settings implements WearSettingsColumns {
        public static final String ACTION_CHANGED = "com.zalrano.hydrocoach.wear.SETTINGS_CHANGED";

        public static String getPath (String account) {
            return String.format("/%s/%s", account, "settings");
        }
    }

    public static class DrinkNotification implements WearDrinkNotificationColumns {
        public static final String ACTION_NOTIFY = "com.zalrano.hydrocoach.wear.drinknotification.NOTIFY";
        public static final String ACTION_ADD_DRINK_LOG = "com.zalrano.hydrocoach.wear.drinknotification.ADD_DRINK_LOG";
        public static final String ACTION_DISMISS = "com.zalrano.hydrocoach.wear.drinknotification.DISMISS";

        public static String getPath (String account) {
            return String.format("/%s/%s", account, "drink_notification");
        }
    }

    public static class CupSizes implements CupSizesColumns, WearIdColumns {
        public static final String ACTION_CHANGED = "com.zalrano.hydrocoach.wear.CUP_SIZE_CHANGED";

        public static String getPath (String account) {
            return String.format("/%s/%s", account, "cup_sizes");
        }

        /**
         * Appends the id as a third segment, so an item path is the list path plus "/" + id;
         * account "a" and id 7 give /a/cup_sizes/7.
         */
        public static String getPath (String account, long id) {
            return String.format("/%s/%s/%s", account, "cup_sizes", id);
        }
    }

    public static class DrinkLogs implements DrinkLogsColumns {
        public static final String ACTION_CHANGED = "com.zalrano.hydrocoach.wear.DRINK_LOG_CHANGED";
        public static final String ACTION_RESYNC = "com.zalrano.hydrocoach.wear.DRINK_LOG_RESYNC";

        public static String getPath (String account) {
            return String.format("/%s/%s", account, "drink_logs");
        }

        /**
         * Returns one day path when the diary day ends on its own calendar day, otherwise two: its
         * start day first and then the following day. A diary day that runs past midnight
         * therefore covers logs stored under both dates.
         */
        public static String[] getPaths (String account, DiaryDay diaryDay) {
            return diaryDay.endsInSameDay() ?
                    new String[]{getPath(account, diaryDay.getDay())} :
                    new String[]{getPath(account, diaryDay.getDay()),
                            getPath(account, diaryDay.getDay().plusDays(1))};
        }

        public static String getPath (String account, DateTime dateTime) {
            return getPath(account, dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth());
        }

        public static String getPath (String account, int year, int month, int day) {
            // Numbers go through %s without padding, and Joda months are 1-based, so year Y, month
            // 3, day 9 gives /account/drink_logs/Y/3/9.
            return String.format("/%s/%s/%s/%s/%s", account, "drink_logs", year, month, day);
        }

        public static String getPath (String account, long time, long id) {
            // The millisecond time becomes a date in the default time zone, so the same instant
            // can land in a different day folder on devices set to different zones.
            DateTime dateTime = new DateTime(time);
            return getPath(account, dateTime, id);
        }

        public static String getPath (String account, DateTime dateTime, long id) {
            return getPath(account, dateTime.getYear(), dateTime.getMonthOfYear(), dateTime.getDayOfMonth(), id);
        }

        public static String getPath (String account, int year, int month, int day, long id) {
            // An item path is its day path plus the id, so all logs of one day share the prefix
            // /account/drink_logs/Y/M/D/.
            return String.format("/%s/%s/%s/%s/%s/%s", account, "drink_logs", year, month, day, id);
        }
    }

    public static class RemindingTimes implements RemindingTimesColumns {
        public static final String ACTION_CHANGED = "com.zalrano.hydrocoach.wear.REMINDING_TIMES_CHANGED";

        public static String getPath (String account) {
            return String.format("/%s/%s", account, "reminding_times");
        }

        public static String getPath (String account, DiaryDay diaryDay) {
            // Only the day part of the diary day is used, so a diary day crossing midnight still
            // maps to the weekday it starts on.
            return getPath(account, diaryDay.getDay());
        }

        public static String getPath (String account, DateTime dayPart) {
            // Joda's getDayOfWeek is ISO numbered, 1 for Monday through 7 for Sunday, so each
            // weekday maps to one fixed path /account/reminding_times/N in every week.
            return getPath(account, dayPart.getDayOfWeek());
        }

        public static String getPath (String account, int dayOfWeek) {
            return String.format("/%s/%s/%s", account, "reminding_times", dayOfWeek);
        }
    }

    public static class InitialSync implements InitialSyncColumns, InitialSyncStatusCodes {
        public static String getPath () {
            return String.format("/%s", "initial_sync");
        }
    }

    public static class PhoneSetupDone implements PhoneSetupDoneColumns {
        public static String getPath (String account) {
            return String.format("/%s/%s", account, "phone_setup_done");
        }
    }
}
