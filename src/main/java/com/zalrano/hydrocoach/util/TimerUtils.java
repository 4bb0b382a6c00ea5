/*
 * Schedules and cancels AlarmManager alarms: one-shot drink-reminder and snooze alarms that start
 * the update-periphery service, a once-a-minute alarm that refreshes the permanent notification
 * data, and a broadcast that shows a re-engagement notification to users who are not signed in or
 * have not finished setup. Alarms are told apart by request code and intent. Each stop method
 * rebuilds exactly the PendingIntent that its start method registered, and that match is how
 * AlarmManager finds the alarm to cancel. Scheduling a PendingIntent that matches a pending one
 * replaces that alarm instead of adding a second.
 */
package com.zalrano.hydrocoach.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.receiver.ReengagementNotificationReceiver;
import com.zalrano.hydrocoach.share.utils.DateUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * Utility class for starting different timers
 */
public class TimerUtils {
    private static final String TAG = LogUtils.makeLogTag(TimerUtils.class);

    /**
     * Start drink reminder timer to update widget and show drink reminder notification
     *
     * @param context the app context
     */
    public static void startDrinkReminder(Context context) {
        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            // Request code 0 and this intent must stay identical to the ones in stopDrinkReminder,
            // or the cancel there will not match this alarm.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, UpdatePeripheryUtils.getDrinkReminderIntent(context), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, HydrationUtils.getNextIntervalStartDateTime(context), pendingIntent);
        }
    }

    public static void startDrinkReminderSnooze(Context context, int snoozeMinutes) {
        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            // Request code 1 keeps the snooze alarm separate from the regular reminder (code 0),
            // so stopDrinkReminder does not cancel a pending snooze.
            PendingIntent pendingIntent = PendingIntent.getService(context, 1, UpdatePeripheryUtils.getDrinkReminderIntent(context), 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, DateTime.now().plusMinutes(snoozeMinutes).getMillis(), pendingIntent);
        }
    }

    /**
     * Start permanent notification data update timer for updating notifications with permanent data.
     * Intervall is 60 seconds.
     *
     * @param context the app context
     */
    public static void startPermaDataUpdate(Context context) {
        if (AccountUtils.isAuthenticated(context) && AccountUtils.isSetupDone(context)) {
            PendingIntent pendingIntent = PendingIntent.getService(context, 2, UpdatePeripheryUtils.getUpdatePeripheryIntent(context, false, false, true, false, true), PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, so while it sleeps the minute updates wait until it
            // wakes. The first update fires immediately, then every 60000 ms.
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 60000, pendingIntent);
        }
    }

    /**
     * Shares request code 2 and the same intent with the repeating alarm, so AlarmManager treats
     * them as one alarm, and calling this replaces a running 60-second repeat with a single
     * update. Unlike startPermaDataUpdate, it skips the account checks.
     */
    public static void startSinglePermaDataUpdate(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 2, UpdatePeripheryUtils.getUpdatePeripheryIntent(context, false, false, true, false, true), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
    }

    public static void stopPermaDataUpdate(Context context) {
        // The intent and request code must match startPermaDataUpdate exactly for the cancel to
        // find the alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 2, UpdatePeripheryUtils.getUpdatePeripheryIntent(context, false, false, true, false, true), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Disable drink reminder timer
     *
     * @param context the app context
     */
    public static void stopDrinkReminder(Context context) {
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, UpdatePeripheryUtils.getDrinkReminderIntent(context), 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Start reengagement notification timer
     *
     * @param context the app context
     * @param source  the source which initiates the re-engagement
     */
    public static void startReengagementNotification(Context context, String source) {
        // Runs only while the user is not authenticated or setup is unfinished. A missing install
        // time, or one in the future, schedules nothing.
        if (!AccountUtils.isAuthenticated(context) || !AccountUtils.isSetupDone(context)) {
            long now = System.currentTimeMillis();
            Long firstInstall = AppUtils.getFirstInstallTime(context);
            if (firstInstall != null && firstInstall <= now) {


                String text = context.getString(R.string.reminder_short_text_second_glas_delay_1x_7);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(firstInstall);
                // Fixes the time to 17:00 in the device time zone on the install day, then moves
                // one day ahead. Example: installed Monday 09:00, the first slot is Tuesday 17:00.
                cal.set(Calendar.HOUR_OF_DAY, 17);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long scheduleTime = cal.getTimeInMillis();
                scheduleTime += DateUtils.MILLIS_DAY;

                // Each step runs only if the previous slot has already passed, moving the slot and
                // its text to install day +3, +7 and +14. Example: if it is now Wednesday evening
                // after a Monday install, the slot becomes Thursday 17:00 with the second text.
                if (scheduleTime < now) {
                    scheduleTime += 2 * DateUtils.MILLIS_DAY;
                    text = context.getString(R.string.reminder_short_text_second_glas_delay_1x_8);
                }

                if (scheduleTime < now) {
                    scheduleTime += 4 * DateUtils.MILLIS_DAY;
                    text = context.getString(R.string.reminder_short_text_second_glas_delay_1x_5);
                }

                if (scheduleTime < now) {
                    scheduleTime += 7 * DateUtils.MILLIS_DAY;
                    text = context.getString(R.string.reminder_short_text_one_glas_delay_1x_3);
                }

                // Past day 14, it keeps stepping by 14 days (28, 42, ...) until the slot is not in
                // the past, and keeps the last text.
                while (scheduleTime < now) {
                    scheduleTime += 14 * DateUtils.MILLIS_DAY;
                }

                Intent reengagementNotiIntent = new Intent(context, ReengagementNotificationReceiver.class);
                reengagementNotiIntent.setAction("com.zalrano.hydrocoach.REENGAGEMENT_NOTI");
                reengagementNotiIntent.putExtra("reengagement_noti_text", text);
                reengagementNotiIntent.putExtra("reengagement_noti_days", DateUtils.getCalendarDaysBetween(firstInstall, scheduleTime));
                reengagementNotiIntent.putExtra("reengagement_noti_source", source);

                // With request code 0 and FLAG_UPDATE_CURRENT, a later call overwrites the extras
                // and replaces the pending alarm rather than adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, reengagementNotiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);
            }
        }
    }
}
