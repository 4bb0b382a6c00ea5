/*
 * Checks the drink reminder with the app's clock fixed to noon of the current day through
 * Joda-Time's DateTimeUtils: the alarm the app leaves in Robolectric's AlarmManager, how new
 * reminding times move it, and the notification the alarm posts with its drink actions.
 * reminderAlarm() finds the reminder among all scheduled alarms by comparing PendingIntents with
 * the one ReminderScheduler builds; fireReminder() fires it and waits for the app's
 * "PeripheryUpdater" threads before reading the notification manager. @Before fixes the clock and
 * @After returns it to system time, so the fixed time never outlives a test.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.storeForUser;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.addCupSize;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.dayTotal;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.runTorneZo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.TorneZoForegroundService;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import scheduling.ReminderScheduler;

/**
 * The drink reminder's alarm and notification. The app's clock reads noon today, inside the
 * default reminding window (08:00-20:00, a reminder every 90 minutes).
 */
@RunWith(RobolectricTestRunner.class)
public class DrinkReminderTest {
    /**
     * Built once, when the class loads, from the real date with the time set to 12:00:00.000;
     * expected triggers are derived from it with withTime, so they fall on the same day as the
     * fixed clock.
     */
    private static final DateTime NOON = new DateTime().withTime(12, 0, 0, 0);

    @Before
    public void noon() {
        DateTimeUtils.setCurrentMillisFixed(NOON.getMillis());
    }

    @After
    public void clock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void theFirstRunLeavesTheNextReminderSet() {
        startWithIntroAndGoalDone();
        // With a reminder every 90 minutes from 08:00 the slots are 08:00, 09:30, 11:00 and 12:30,
        // so the first one after noon is 12:30.
        assertEquals(NOON.withTime(12, 30, 0, 0).getMillis(), reminderAlarm().getTriggerAtMs());
    }

    /** Settings -> reminding times: today's window moves to 14:00-18:00, so does the alarm. */
    @Test
    public void newRemindingTimesMoveTheNextAlarm() {
        click(SettingsScreens.openFromDrawer(), R.string.pref_root_remindertimes);
        RemindingTimesActivity times = Robolectric.buildActivity(RemindingTimesActivity.class,
                nextStarted(RemindingTimesActivity.class)).setup().get();
        // Joda-Time numbers Monday 1 to Sunday 7, so subtracting 1 gives the row index for today.
        times.list.getChildAt(NOON.getDayOfWeek() - 1).performClick();
        // The first picker that opens takes the window's start, the second its end.
        pickTime(14);
        pickTime(18);
        // The screen only asks for UpdatePeripheryService; Robolectric records the start without
        // running it, so the test runs it here; at noon, before the new start of 14:00, the next
        // reminder is 14:00 itself.
        runPeripheryService();
        assertEquals(NOON.withTime(14, 0, 0, 0).getMillis(), reminderAlarm().getTriggerAtMs());
    }

    /**
     * The due reminder carries the user's top cups: a free user's opens the pro screen; for a
     * paid user a cup is stored through the foreground service; no buttons when they are off.
     */
    @Test
    public void theReminderCarriesDrinkButtonsThatStoreTheDrinkForAPaidUser() {
        startWithIntroAndGoalDone();
        addCupSize("Bottle", 500000000L, 100);
        addCupSize("Glass", 250000000L, 100);
        Notification reminder = fireReminder();
        // One action per added cup: two cups were stored, so two buttons.
        assertEquals(2, reminder.actions.length);
        assertNotNull(reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        // For a user without the pro flag the first button only opens SubscribeActivity;
        // nextStarted() fails the test if anything else starts.
        send(reminder.actions[0].actionIntent);
        nextStarted(SubscribeActivity.class);

        storeForUser("prf/hasProFeatures", true);
        reminder = fireReminder();
        // Once the pro flag is stored the same button must be a foreground-service PendingIntent;
        // the expected day total below equals the "Glass" amount, so this first button stores that
        // cup.
        assertTrue(shadowOf(reminder.actions[0].actionIntent).isForegroundService());
        send(reminder.actions[0].actionIntent);
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(TorneZoForegroundService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so runTorneZo() runs the recorded intent to
        // get the drink written.
        runTorneZo(started);
        assertEquals(Long.valueOf(250000000L), dayTotal(NOON.withTimeAtStartOfDay()));

        storeForUser("prf/noti/showActions", false);
        // With showActions off the notification carries no action array at all: null, not an empty
        // one.
        assertNull(fireReminder().actions);
    }

    /**
     * Scans every scheduled alarm and compares each operation with the reminder's PendingIntent by
     * equals(), so other alarms the app sets are passed over.
     */
    private static ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        PendingIntent reminder = ReminderScheduler.getPendingIntent(app());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (reminder.equals(alarm.operation)) {
                return alarm;
            }
        }
        // Reaching here means no scheduled alarm carries the reminder's PendingIntent, which fails
        // the calling test.
        throw new AssertionError("no drink reminder alarm set");
    }

    /** The reminder's alarm goes off; the drink notification it posts. */
    private static Notification fireReminder() {
        // Firing the alarm sends its PendingIntent; the resulting work continues on the updater
        // threads, so the notification is only read after awaitPeripheryUpdate().
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(reminderAlarm());
        awaitPeripheryUpdate();
        // The reminder is read as the notification posted with a null tag and id 0; a missing one
        // fails with the message below.
        Notification reminder = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(null, 0);
        assertNotNull("no drink reminder shown", reminder);
        return reminder;
    }

    /** The app's periphery updates (alarm, notifications, widgets) run on their own threads. */
    private static void awaitPeripheryUpdate() {
        // The first idle() runs main-looper work that may start the updater threads, so they exist
        // before the thread list is taken.
        idle();
        for (Thread updater : Thread.getAllStackTraces().keySet()) {
            if (updater.getName().startsWith("PeripheryUpdater")) {
                try {
                    // Each matching thread is joined for at most 5 seconds; a join that runs out
                    // does not fail here, it is the assertions that follow which fail on missing
                    // results.
                    updater.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // The second idle() runs whatever the updater threads posted back to the main looper.
        idle();
    }

    private static void send(PendingIntent tap) {
        try {
            // A cancelled PendingIntent throws CanceledException, turned into an AssertionError so
            // the test fails with the cause; idle() then lets the started component run.
            tap.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The time picker the screen shows: the hour is set and confirmed. */
    private static void pickTime(int hour) {
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The minute is always 0; the positive button commits the time as the user's OK would.
        picker.updateTime(hour, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Runs the periphery update the screen started, as Android would. */
    private static void runPeripheryService() {
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UpdatePeripheryService.class.getName(), started.getComponent().getClassName());
        // The service's onStartCommand gets flags 0 and start id 1 after create(), the order
        // Android follows.
        Robolectric.buildService(UpdatePeripheryService.class, started).create().startCommand(0, 1);
        awaitPeripheryUpdate();
    }
}
