/*
 * Applies a Bundle of update flags for drink reminders: it refreshes widgets, shows the drink
 * notification with an optional popup, toggles mute, redraws or cancels the persistent
 * notification, and schedules the next reminder and a periodic job. A static helper also enqueues
 * a short one-shot job. Each instance tracks one pending token request. requestToken registers a
 * handler under a key built from the site key and a fresh database push key. release unregisters
 * it and resets the state so a new request can start.
 */
package app.reminder;

import app.notifications.NotificationsEnabledChecker;

import app.data.Preconditions;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.appwidget.WidgetUpdater;
import app.events.EventHelper;
import app.goal.GoalTracker;
import app.handler.SwitchHandler;
import app.periphery.UpdaterCallback;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;

import com.zalrano.hydrocoach.services.PeripheryUpdatePeriodicJobService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSchedule;
import com.zalrano.hydrocoach.ui.reminder.DrinkReminderPopupActivity;
import com.google.firebase.auth.FirebaseAuth;



import app.repository.DiaryRepository;
import app.database.DatabaseClient;

public final class RecaptchaTokenRequest {

    public String tokenKey;
    public Object handlerThread;
    public Object appContext;
    public Object taskSource;
    /**
     * True from a successful requestToken until release; while set, further requests are answered
     * at once.
     */
    public boolean requestPending;
    public Object callback;
    /**
     * Holds the Bundle given to the constructor; it is the only field fixed at construction.
     */
    public final Object auth;

    public RecaptchaTokenRequest(Bundle auth) {
        this.tokenKey = null;
        this.handlerThread = null;
        this.appContext = null;
        this.taskSource = null;
        this.requestPending = false;
        this.callback = null;
        this.auth = auth;
    }

    /**
     * The flags are handled in a fixed order: widgets, then the drink notification and popup, then
     * mute, then the persistent notification, then scheduling. Null arguments or a null goal
     * tracker return silently, and any exception inside is caught and passed to c_2.s.
     */
    public static void handleUpdateBundle(Context context, Bundle extras, IntakeTracker intakeTracker) {
        Intent popupIntent;
        if (context == null || extras == null || intakeTracker == null) {
            return;
        }
        System.currentTimeMillis();
        try {
            boolean scheduleDrinkReminder = extras.getBoolean("SCHEDULE_DRINK_REMINDER", false);
            boolean schedulePermaDataUpdate = extras.getBoolean("SCHEDULE_PERMA_DATA_UPDATE", false);
            boolean updateAllWidgets = extras.getBoolean("UPDATE_ALL_WIDGETS", false);
            boolean showDrinkNotification = extras.getBoolean("SHOW_DRINK_NOTIFICATION", false);
            boolean updatePermaNotification = extras.getBoolean("UPDATE_PERMA_NOTIFICATION", false);
            boolean toggleMuteNotification = extras.getBoolean("TOGGLE_MUTE_NOTIFICATION", false);
            int[] appWidgetIdsOneCup = extras.getIntArray("onecup.appwidgetids");
            int[] appwidgetIdsCircle = extras.getIntArray("pie.appwidgetids");
            int[] appwidgetIdsWave = extras.getIntArray("propie.appwidgetids");
            int[] appwidgetIdsFlipper = extras.getIntArray("flipper.appwidgetids");

            GoalTracker goalTracker = intakeTracker.getGoalTracker();
            if (goalTracker == null) {
                return;
            }
            // UPDATE_ALL_WIDGETS wins; the per-type ID arrays are used only when it is false and
            // at least one array is present.
            if (updateAllWidgets) {
                WidgetUpdater.updateAll(context, intakeTracker, goalTracker);
            } else if (appWidgetIdsOneCup != null || appwidgetIdsCircle != null || appwidgetIdsWave != null || appwidgetIdsFlipper != null) {
                WidgetUpdater.updateWidgets(context, intakeTracker, goalTracker, appWidgetIdsOneCup, appwidgetIdsCircle, appwidgetIdsWave, appwidgetIdsFlipper);
            }

            if (showDrinkNotification) {
                BasePreferenceFragment.showDrinkNotification(context, intakeTracker, goalTracker);
                int sdk = Build.VERSION.SDK_INT;
                // The popup appears only below API 29 and only when both the show-popup and
                // use-reminder settings are true.
                if (sdk < 29 && ReminderConfig.getShowPopupSafely(intakeTracker.getNotification()) && ReminderConfig.getUseReminderSafely(intakeTracker.getNotification())) {
                    ReminderSchedule reminderSchedule = intakeTracker.getReminder();
                    // The tracker is loaded before its time is read, so the schedule check uses
                    // current data; when the schedule reports reminders off at that time, no popup
                    // or analytics event follows.
                    goalTracker.load();
                    if (!ReminderSchedule.isReminderOffByTime(reminderSchedule, goalTracker.time.getMillis())) {
                        EventHelper analytics = EventHelper.getInstanceWithAnalytics(context);
                        ReminderConfig notification = intakeTracker.getNotification();
                        Bundle bundle = new Bundle();
                        EventHelper.putReminderDelayParams(bundle, notification);
                        analytics.logEvent("drink_popup_show", bundle);
                        popupIntent = new Intent(context, DrinkReminderPopupActivity.class);
                        // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed because context may not be
                        // an Activity.
                        popupIntent.addFlags(268435456);
                        context.startActivity(popupIntent);
                    }
                }
            }
            if (toggleMuteNotification) {
                // The new value is the inverse of the current one; for example, currently unmuted
                // gives isMuted true, which is logged, stored locally and written to the remote
                // "mute" setting.
                boolean isMuted = !ReminderConfig.getMuteReminderSafely(intakeTracker.getNotification());
                EventHelper analytics = EventHelper.getInstanceWithAnalytics(context);
                Bundle bundle = new Bundle();
                bundle.putBoolean("mute_drink_noti", isMuted);
                analytics.logEvent("perma_noti_toggle_mute", bundle);
                // The local config is updated only when present, but the remote setting below is
                // written either way.
                if (intakeTracker.getNotification() != null) {
                    intakeTracker.getNotification().setMuteReminder(isMuted);
                }
                Preconditions.settingsRef().child("mute").setValue(isMuted);
            }

            // A mute toggle also refreshes the persistent notification so it reflects the new
            // state; with status info hidden, the notification with tag null and id 1 is cancelled
            // instead.
            if (toggleMuteNotification || updatePermaNotification) {
                if (ReminderConfig.getShowStatusInfoSafely(intakeTracker.getNotification())) {
                    BasePreferenceFragment.showPermaNotification(context, intakeTracker, goalTracker);
                } else {
                    String channelId = BasePreferenceFragment.permaChannelId;
                    new NotificationsEnabledChecker(context).notificationManager.cancel(null, 1);
                }
            }
            if (scheduleDrinkReminder) {
                // Loading first ensures goalTracker.day is current when the reminder is scheduled.
                goalTracker.load();
                DiaryRepository.scheduleReminder(goalTracker.day, context);
            }
            // Job 12466 repeats every 1,800,000 ms (30 minutes) and persists across reboots;
            // cancelling before scheduling replaces any earlier job with that ID.
            if (schedulePermaDataUpdate) {
                ComponentName jobService = new ComponentName(context, PeripheryUpdatePeriodicJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(12466, jobService);
                builder.setPeriodic(1_800_000L);
                builder.setPersisted(true);
                JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (scheduler != null) {
                    scheduler.cancel(12466);
                    scheduler.schedule(builder.build());
                }
            }
        } catch (Exception e) {
            com.bumptech.glide.c_2.s(e);
        }
    }

    /**
     * Job 12467 runs once, 5 to 10 seconds from now; its ID differs from the periodic job, so it
     * never replaces it, and each call restarts the window.
     */
    public static void scheduleUpdateJob(Context context) {
        ComponentName jobService = new ComponentName(context, PeripheryUpdatePeriodicJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(12467, jobService).setMinimumLatency(5_000L).setOverrideDeadline(10_000L);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.cancel(12467);
            scheduler.schedule(builder.build());
        }
    }

    /**
     * A pending request, a null context or an empty site key ends the callback at once with
     * nothing registered. Otherwise the application context is kept rather than the caller's, and
     * the key joins the site key and a push key, e.g. "abc" and "K1" give "abc-K1".
     */
    public void requestToken(Context context, String siteKey, UpdaterCallback callback) {
        if (requestPending) {
            callback.finishPendingResult();
            return;
        }
        if (context == null || TextUtils.isEmpty(siteKey)) {
            callback.finishPendingResult();
            return;
        }
        requestPending = true;
        appContext = context.getApplicationContext();
        tokenKey = androidx.fragment.app.s.concat(siteKey, "-").append(DatabaseClient.getRoot().push().getKey()).toString();
        this.callback = callback;
        AppConfig.register(tokenKey, new SwitchHandler(this, 23));
    }

    /**
     * The key is unregistered only if set, and the handler thread is quit and interrupted only if
     * present; clearing requestPending lets requestToken accept a new request, while callback and
     * taskSource keep their values.
     */
    public void release() {
        if (!TextUtils.isEmpty(tokenKey)) {
            AppConfig.unregister(tokenKey);
        }
        if (handlerThread != null) {
            ((HandlerThread) handlerThread).quit();
            ((HandlerThread) handlerThread).interrupt();
        }
        appContext = null;
        tokenKey = null;
        requestPending = false;
    }
}
