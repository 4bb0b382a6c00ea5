/*
 * Builds and sends analytics events: static put* helpers copy user stats, drink and cup data,
 * reminder, discount and subscription values into a Bundle, and instance log* methods assemble
 * such bundles and send every event through logEvent to the FirebaseAnalytics object held in
 * primary. A lazily created shared instance is reached through getInstance,
 * getInstanceWithAnalytics and their aliases, and only a call with a non-null Context attaches the
 * analytics object; until then logEvent reports the missing setup and drops the event. Instances
 * built with explicit primary and secondary values serve finishJob or detachListeners instead, and
 * the casts in those methods fix which objects a caller must pass.
 */
package app.events;

import android.app.Activity;
import android.app.job.JobParameters;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.services.DrinkLogCreateJobService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DiscountInfo;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Subscription;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;

import cups.CupThemes;
import cups.CupTypes;
import cups.CupDrawables;

import app.units.UnitType;
import app.units.GoalUnitConverter;
import app.units.AmountFormatter;

import app.paths.PathBuilder;

import app.tornezo.DrinkLogCallback;

import java.util.HashMap;
import java.util.Locale;

/**
 * The app's analytics facade: one shared instance logs events through Firebase Analytics
 * (primary, attached by EventTrackerInitializer or getInstanceWithAnalytics) and formats goals
 * with its AmountFormatter (secondary). The static put* methods fill event parameters.
 * Built with (type, primary, secondary) it serves two roles more: type 16 is the end of a
 * DrinkLogCreateJobService job (primary its JobParameters, secondary the job service); type 17
 * holds the goals of an achievement check (counters: trgt-i by day key, filled by its child
 * listener MultiTypeDispatcher type 1, secondary, on the reference primary) and the checking
 * activity.
 */
public final class EventHelper implements
    DrinkLogCallback
{
    /**
     * Volatile, so a thread reading the field outside the synchronized factories sees the fully
     * constructed instance.
     */
    public static volatile EventHelper sharedInstance;
    public final int type;
    /**
     * Read through a cast: FirebaseAnalytics in logEvent, JobParameters in finishJob,
     * DatabaseReference in detachListeners, so its type must match the methods called on the
     * instance.
     */
    public Object primary;
    /**
     * Cast to DrinkLogCreateJobService in finishJob and to ChildEventListener in detachListeners.
     */
    public Object secondary;
    public final HashMap counters = new HashMap();
    public AchievementCheckerActivity activity;

    /**
     * Leaves primary null, so logEvent drops events on this instance until
     * getInstanceWithAnalytics attaches the analytics object.
     */
    public EventHelper(int type) {
        this.type = type;
        secondary = new AmountFormatter(UnitType.METRIC, Locale.US);
    }

    /**
     * Stores the three values without checks; a wrong type only shows as a ClassCastException when
     * finishJob, detachListeners or logEvent casts it.
     */
    public EventHelper(int type, Object primary, Object secondary) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The uid key is written only when a_2.l() returns non-null, so it may be absent; the two
     * counts are always written, giving the same keys as putUsageStats.
     */
    public static void putBasicUserStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
    }

    public static void putDrinkLogParams(Bundle params, DrinkEntry log, UnitType unitType) {
        // Only whether a title exists is sent, never the title text; a null or empty title gives
        // false.
        params.putBoolean("title", !TextUtils.isEmpty(log.getTitle()));
        params.putLong("amount_ml", GoalUnitConverter.toMilliliters(DrinkEntry.getAmountOrFallback(log, unitType, 0)));
        params.putInt("hydration_factor", DrinkEntry.getHydrationFactorSafely(log));
        params.putString("color", CupDrawables.toHexColor(DrinkEntry.getColorSafely(log)));
        params.putString("cup_theme", CupThemes.getName(DrinkEntry.getCupThemeIdSafely(log)));
        params.putString("cup_type", CupTypes.getName(DrinkEntry.getCupTypeIdSafely(log, unitType)));
        // The maximum is always read in METRIC, while the cup type above uses the caller's unit
        // type.
        params.putLong("max_amount_ml", GoalUnitConverter.toMilliliters(DrinkEntry.getMaxAmountSafely(log, UnitType.METRIC)));
    }

    public static void putNotificationParams(Bundle params, ReminderConfig settings) {
        params.putBoolean("mute_drink_noti", ReminderConfig.getMuteReminderSafely(settings));
        params.putBoolean("show_tips", ReminderConfig.getShowTipsSafely(settings));
        // Positions 0 to 7 have their own names; case 6 and default share "blue", so any other
        // position, say 9 or -1, is reported as blue.
        int ledColor = ReminderConfig.getLedColorSelectedPositionSafely(settings);
        String ledColorName;
        switch (ledColor) {
            case 0:
                ledColorName = "none";
                break;
            case 1:
                ledColorName = "white";
                break;
            case 2:
                ledColorName = "red";
                break;
            case 3:
                ledColorName = "yellow";
                break;
            case 4:
                ledColorName = "green";
                break;
            case 5:
                ledColorName = "cyan";
                break;
            case 6:
            default:
                ledColorName = "blue";
                break;
            case 7:
                ledColorName = "purple";
                break;
        }
        params.putString("led_color", ledColorName);
        params.putBoolean("vibrate", ReminderConfig.getDoVibrateSafely(settings));
        params.putBoolean("show_actions", ReminderConfig.getShowActionsSafely(settings));
    }

    public static void putReminderDelayParams(Bundle params, ReminderConfig settings) {
        params.putInt("delay_millis", ReminderConfig.getRemindDelaySafely(settings));
        params.putInt("repeat_count", ReminderConfig.getReminderRepeatCountSafely(settings));
    }

    /**
     * A null settings object adds no discount keys at all, so the event carries none of them.
     */
    public static void putDiscountParams(Bundle params, DiscountInfo settings) {
        if (settings == null) {
            return;
        }
        String campaignName = settings.getCampaign();
        // A null or empty campaign is sent as "empty" so the key is always present.
        params.putString("discount_campaign", TextUtils.isEmpty(campaignName) ? "empty" : campaignName);
        params.putInt("discount_percent", settings.getPercent());
        params.putInt("discount_total_hours_valid", settings.getTotalHoursValid());
        // Milliseconds remaining, so getValidUntil must be epoch milliseconds; the division below
        // truncates, e.g. 90 minutes left gives 1 hour.
        long timeLeft = settings.getValidUntil() - System.currentTimeMillis();
        // Whole hours left. For example, 26 hours left gives 26, and an expired
        // discount gives a negative value that is clamped to 0.
        int hoursLeft = (int) Math.max(0L, timeLeft / 3600000L);
        params.putInt("discount_hours_left", hoursLeft);
    }

    // The subscription a purchase screen was opened for (SubscribeActivity's launch event).
    public static void putSubscription(Bundle params, Subscription subscription) {
        // With a null or invalid subscription the sku key is left out rather than sent empty.
        if (subscription != null && subscription.isValid()) {
            params.putString("pro_subscription_sku", subscription.getSku().productId);
        }
    }

    /**
     * Unlike the stats helpers above, no uid is added here.
     */
    public static void putLaunchCounts(AnalyticsBundle stats, Bundle params) {
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
        params.putInt("pro_launch_count", stats.proLaunchCount);
        params.putInt("discount_launch_count", stats.discountLaunchCount);
        params.putInt("discount_today_launch_count", stats.discountTodayLaunchCount);
        params.putInt("why_ads_launch_count", stats.whyAdsLaunchCount);
        params.putInt("goal_reached_launch_count", stats.goalReachedLaunchCount);
    }

    public static void putGoalLaunchStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
        params.putInt("goal_reached_launch_count", stats.goalReachedLaunchCount);
    }

    public static void putUsageStats(AnalyticsBundle stats, Bundle params) {
        String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        params.putInt("days_in_use", stats.daysInUse);
        params.putInt("app_launch_count", stats.appLaunchCount);
    }

    /**
     * A static synchronized method locks EventHelper.class, the same monitor as the inner block,
     * so the null check and the creation happen under one lock and two threads cannot each create
     * an instance.
     */
    public static synchronized EventHelper getInstance() {
        if (sharedInstance == null) {
            synchronized (EventHelper.class) {
                sharedInstance = new EventHelper(0);
            }
        }
        return sharedInstance;
    }

    public static synchronized EventHelper getInstanceWithAnalytics(Context context) {
        if (sharedInstance == null) {
            synchronized (EventHelper.class) {
                sharedInstance = new EventHelper(0);
            }
        }
        // The first non-null context wins and later ones are ignored; a null context returns the
        // instance as it is, possibly still without analytics.
        if (sharedInstance.primary != null || context == null) {
            return sharedInstance;
        }
        // The application context is passed, so the shared instance holds that context rather than
        // an Activity given by the caller.
        sharedInstance.primary = FirebaseAnalytics.getInstance(context.getApplicationContext());
        return sharedInstance;
    }

    public static String getPresetLabel(int preset, String fallback) {
        // Results 0, 1 and 2 of s.index map to the three labels; any other result returns the
        // fallback, which the log methods pass as "empty".
        return switch (androidx.fragment.app.s.index(preset)) {
            case 0 -> "custom";
            case 1 -> "predefined";
            case 2 -> "calculated";
            default -> fallback;
        };
    }

    public static String getUnitName(UnitType type, String fallback) {
        // Any other value, including null, gives the fallback; comparing a null type with == does
        // not throw.
        return type == UnitType.US ? "us" : type == UnitType.METRIC ? "metric" : fallback;
    }

    // The callers reach the shared instance and the helpers below under several names; each
    // name leads to the one implementation.
    public static EventHelper getInstance(Context context) {
        return getInstanceWithAnalytics(context);
    }

    public static EventHelper get(Context context) {
        return getInstanceWithAnalytics(context);
    }

    public static EventHelper from(Activity activity) {
        return getInstanceWithAnalytics(activity);
    }

    public static String unitName(UnitType type, String fallback) {
        return getUnitName(type, fallback);
    }

    public static String goalSourceName(int source, String fallback) {
        return getPresetLabel(source, fallback);
    }

    public static void putDefaultParams(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void fillBundle(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void putUserProperties(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void putTeamParams(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void getPreferenceData(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void addProperties(AnalyticsBundle stats, Bundle params) {
        putUsageStats(stats, params);
    }

    public static void putNotificationSettings(Bundle params, ReminderConfig settings) {
        putNotificationParams(params, settings);
    }

    // The cup-size form of putDrinkLogParams (a drink logged from a notification cup).
    public static void putCupSize(Bundle params, CupSize cupSize, UnitType unitType) {
        // Unlike putDrinkLogParams the amount fallback takes no unit type, but the same keys are
        // written, so both sources give the same parameter set.
        params.putBoolean("title", !TextUtils.isEmpty(cupSize.getTitle()));
        params.putLong("amount_ml", GoalUnitConverter.toMilliliters(CupSize.getAmountOrFallback(cupSize, 0)));
        params.putInt("hydration_factor", CupSize.getHydrationFactorSafely(cupSize));
        params.putString("color", CupDrawables.toHexColor(CupSize.getColorSafely(cupSize)));
        params.putString("cup_theme", CupThemes.getName(CupSize.getCupThemeIdSafely(cupSize)));
        params.putString("cup_type", CupTypes.getName(CupSize.getCupTypeIdSafely(cupSize, unitType)));
        params.putLong("max_amount_ml", GoalUnitConverter.toMilliliters(CupSize.getMaxAmountSafely(cupSize, UnitType.METRIC)));
    }

    public void logGoalLaunchEvent(String eventName, Bundle eventData) {
        logEvent(eventName, eventData);
    }

    public void logGoalSet(long goal, UnitType unitType, int source, String finishActivity) {
        logSetupGoalFinished(goal, unitType, source, finishActivity);
    }

    public void logPartnerUse(String partnerId) {
        logUsedFeature(partnerId);
    }

    public void logSocialClick(int daysInUse, int launchCount, String socialMedia) {
        logAchievementLink(daysInUse, launchCount, socialMedia);
    }

    // No ads SDK is part of the app: no interstitial is shown and nothing is recorded.
    public void showInterstitial(String placement) {
    }

    // Logs a "used_<name>" event without parameters
    public void logUsedFeature(String name) {
        logEvent("used_" + name, null);
    }

    /**
     * Sends two or three events: the goal event, a branch event for page flags 2 or 1, then
     * setup_goal_finished with finish_activity "quick_goal".
     */
    public void logQuickGoalFinished(int pageFlag, long goal, UnitType unitType) {
        final Bundle params = new Bundle();
        params.putLong("goal_ml", GoalUnitConverter.toMilliliters(goal));
        params.putString("goal_formatted", formatGoal(unitType, goal));
        params.putString("unit", getUnitName(unitType, "empty"));
        params.putString("page", getPresetLabel(pageFlag, "empty"));
        logEvent("quick_goal_finish_with_goal", params);

        // The branch events reuse the bundle built above, so they carry the same goal, unit and
        // page values.
        if (pageFlag == 2) {
            logEvent("quick_goal_finish_with_predefine", params);
        } else if (pageFlag == 1) {
            logEvent("quick_goal_finish_with_custom", params);
        }
        logSetupGoalFinished(goal, unitType, pageFlag, "quick_goal");
    }

    /**
     * goal_ml is the converted value, while goal_formatted formats the raw goal with the given
     * unit; an unknown unit gives unit "empty".
     */
    public void logSetupGoalFinished(long goal, UnitType unitType, int pageFlag, String finishActivity) {
        final Bundle params = new Bundle();
        params.putLong("goal_ml", GoalUnitConverter.toMilliliters(goal));
        params.putString("goal_formatted", formatGoal(unitType, goal));
        params.putString("unit", getUnitName(unitType, "empty"));
        params.putString("page", getPresetLabel(pageFlag, "empty"));
        params.putString("finish_activity", finishActivity);
        logEvent("setup_goal_finished", params);
    }

    public void logShare(String contentType, String itemId) {
        final Bundle params = new Bundle();
        params.putString("content_type", contentType);
        params.putString("item_id", itemId);
        logEvent("share", params);
    }

    public void logAchievementLink(int daysInUse, int launchCount, String socialMedia) {
        final Bundle params = new Bundle();
        params.putString("social_media", socialMedia);
        params.putString("caller", "achievements");
        params.putInt("days_in_use", daysInUse);
        params.putInt("app_launch_count", launchCount);
        final String currentUserId = android.support.v4.media.session.a_2.l();
        if (currentUserId != null) {
            params.putString("uid", currentUserId);
        }
        // The general event is always sent; the second one adds the medium to the event name.
        logEvent("social_link_pressed", params);

        // The literal check always passes, so only socialMedia decides: "mail" also sends
        // "achievements_mail_link_pressed", while null or empty sends nothing more.
        if (!TextUtils.isEmpty("achievements") && !TextUtils.isEmpty(socialMedia)) {
            logEvent("achievements_" + socialMedia + "_link_pressed", params);
        }
    }

    @Override
    public void finishJob() {
        // Requires an instance built with (type, JobParameters, DrinkLogCreateJobService); on the
        // shared instance these casts throw.
        DrinkLogCreateJobService jobService = (DrinkLogCreateJobService) this.secondary;
        // Passing false tells the job scheduler the job is done and should not be rescheduled.
        jobService.jobFinished((JobParameters) this.primary, false);
    }

    public void detachListeners() {
        // Without a reference nothing is removed; secondary must be the same ChildEventListener
        // that was added to that reference.
        if (primary != null) {
            ((DatabaseReference) primary).removeEventListener((ChildEventListener) secondary);
        }
    }

    public void logAdPass(String id) {
        // A null or empty id sends nothing; for id "a1" the event "ad_pass_a1" is sent with id
        // "a1" as its parameter.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final Bundle params = new Bundle();
        params.putString("id", id);
        logEvent("ad_pass_" + id, params);
    }

    /**
     * Formats with the given unit and the shared formatter's US formatting, so the unit from a
     * previous call never leaks into this one.
     */
    public String formatGoal(UnitType unitType, long goal) {
        return new AmountFormatter(unitType, Locale.US).format(goal);
    }

    public void logEvent(String eventName, Bundle eventData) {
        FirebaseAnalytics analytics = (FirebaseAnalytics) primary;
        // Null until getInstanceWithAnalytics receives a context, which happens on the shared
        // instance or when the caller passes null as primary.
        if (analytics == null) {
            RuntimeException exception = new RuntimeException(PathBuilder.concatThree("can not send event ", eventName, ". Initialize EventTracker first"));
            // The exception is created and handed to c_2.s but never thrown, so callers continue
            // normally while the event is lost, not queued.
            com.bumptech.glide.c_2.s(exception);
            return;
        }
        analytics.a.zzy(eventName, eventData);
    }
}
