/*
 * Builds and posts the app's two status notifications: a drink reminder under id 0 with tap,
 * quick-drink and dismiss intents, mirrored to a paired watch, and an ongoing progress
 * notification under id 1 with a mute toggle and one quick-drink action. Both show methods return
 * early unless the account is authenticated and set up. Each cancels its own notification instead
 * of posting when the free build finds the pro package installed. Reminder content comes from
 * HydrationUtils values for the current diary day, and text-rotation indexes in AccountPreferences
 * advance each time a reminder is built. The public intent helpers take from-notification and
 * from-widget flags, so the same broadcast and activity PendingIntents can carry either origin.
 */
package com.zalrano.hydrocoach.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.utils.BaseUnitUtils;
import com.zalrano.hydrocoach.share.utils.diaryday.DiaryDay;
import com.zalrano.hydrocoach.share.utils.intake.Cup;
import com.zalrano.hydrocoach.share.utils.intake.CupDrawableUtils;
import com.zalrano.hydrocoach.share.widgets.hydrationpie.Interval;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.zalrano.hydrocoach.util.intake.CupUtils;
import com.zalrano.hydrocoach.util.target.DailyTargetHolder;
import com.zalrano.hydrocoach.wear.WearSyncServiceOnPhone;

import java.util.ArrayList;

public class NotificationUtils {

    /**
     * Posts or replaces reminder notification 0. The steps run in a fixed order: gating checks,
     * reading the day's amounts, choosing texts and advancing their indexes, building the detailed
     * or plain layout, then lights, sound, actions, delete intent, watch mirror and finally
     * notify.
     */
    public static void showDrinkNotification(Context c) {

        if (!(AccountUtils.isAuthenticated(c) && AccountUtils.isSetupDone(c)))
            return;

        // When reminders are off for the current time, nothing is posted. Unlike the pro-package
        // case, an already shown reminder is left in place.
        if (!AccountPreferences.getInstance(c).getUseReminder(System.currentTimeMillis()))
            return;

        // the free build steps back when the pro app is installed
        if (ConstUtils.isProBuild() || !AppUtils.isPackageInstalled(c, "com.zalrano.hydrocoach.pro")) {

            DiaryDay d = DiaryDayUtils.getDiaryDayOfNow(c);

            // diff is the amount still missing up to the start of the current interval, sum is the
            // day's intake so far, and level picks the texts and layout. Level 10 gets its own
            // title, color and style, and no sound, throughout.
            int diff = HydrationUtils.getRemainingAmountUntilCurrentIntervalStart(
                    c, d, HydrationUtils.getIntakeIntervals(c, d));
            int targetAmount = HydrationUtils.getCurrentExactTargetAmount(c,
                    DailyTargetHolder.getInstance().get(c, d).getTargetAmount());
            int sum = HydrationUtils.getSumIntakeAmountOfDay(c, d);
            ArrayList<Interval> intakeIntervals = HydrationUtils.getDefaultTargetIntervals(c, d);
            int level = HydrationUtils.getReminderLevel(intakeIntervals, sum, targetAmount);

            // Continues only when (diff > 0 or level is 10) and (sum <= 0 or level is not 10).
            // Traced: level 10 with sum 0 posts, and level 10 with sum 250 returns. Level 3 with
            // diff 120 posts, while level 3 with diff 0 returns, so nothing shows once the
            // schedule is met.
            if (!(diff > 0 || level == 10) || !(sum <= 0 || level != 10))
                return;

            int unitTypeId = AccountPreferences.getInstance(c).getDefaultUnitTypeId();
            int defaultCupSizeId = AccountPreferences.getInstance(c).getDefaultCupSizeIdOrStandardInteger(c, unitTypeId);
            Cup firstNotificationCup = CupUtils.getCup(c, defaultCupSizeId);
            // If the saved default cup id resolves to no Cup, the size still comes from
            // preferences so the sub text has an amount, but no first quick-drink action is added
            // further down.
            int firstCupSize = firstNotificationCup == null ? AccountPreferences.getInstance(c).getDefaultCupSizeAmountOrStandard(unitTypeId) : firstNotificationCup.amount;

            // May be null, in which case the second action is skipped below.
            Cup secondNotificationCup = CupUtils.getSecondNotificationCup(c, defaultCupSizeId, unitTypeId);

            boolean isPro = AccountPreferences.getInstance(c).getIsPremium();

            int progressLevel = HydrationUtils.getReminderSuccessLevel(intakeIntervals, sum, targetAmount);

            String title;
            // Level 10 always uses the fixed yellow; other levels take a color from progressLevel,
            // which is computed separately from the reminder level.
            int color = level != 10 ? HydrationUtils.getTargetColor(c, progressLevel)
                    : c.getResources().getColor(R.color.basic_yellow);
            String shortText = HydrationUtils.getReminderShortText(c, level);
            String tipText = HydrationUtils.getReminderTipText(c, level);
            String subText = HydrationUtils.getReminderSubText(
                    c, level, diff, firstCupSize);

            //increase text indexes (to show another text next time)
            AccountPreferences.getInstance(c).increaseReminderShortTextIndexByLevel(level);

            // The tip index only advances when a tip is shown, since the level-10 style below
            // displays the short text instead of tipText.
            if (level != 10) {
                AccountPreferences.getInstance(c).increaseReminderTipTextIndex();
            }

            if (level != 10) {
                title = c.getString(R.string.notification_drink_title);
            } else
                title = c.getString(R.string.notification_drink_first_expand_title);

            // In the expanded view, normal levels show the tip as the body and the short text as
            // the summary line; level 10 shows the short text itself as the body.
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            if (level != 10) {
                style.setBigContentTitle(c.getString(R.string.notification_drink_expand_title));
                style.bigText(tipText);
                style.setSummaryText(shortText);
            } else {
                style.setBigContentTitle(c.getString(R.string.notification_drink_first_expand_title));
                style.bigText(shortText);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);

            // With tips off, the notification is reduced to a fixed title, refill text and blue
            // color, with no sub text, expanded style or large icon.
            if (AccountPreferences.getInstance(c).getShowTips()) {

                // Auto-cancel removes the notification when it is tapped. Local-only keeps the
                // system from bridging it to the watch, which gets its own copy through the sync
                // service below.
                builder.setContentTitle(title)
                        .setLocalOnly(true)
                        .setCategory(NotificationCompat.CATEGORY_STATUS)
                        .setColor(color)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentText(shortText)
                        .setSubText(subText)
                        .setStyle(style)
                        .setSmallIcon(R.drawable.ic_drink_notification)
                        .setLargeIcon(HydrationUtils.getReminderDrinkNotificationLargeBitmap(c, level))
                        .setContentIntent(getOpenIntakeActivityPendingIntent(c, true, false))
                        .setAutoCancel(true)
                ;
            } else {
                builder.setContentTitle(c.getString(R.string.notification_drink_title))
                        .setLocalOnly(true)
                        .setCategory(NotificationCompat.CATEGORY_STATUS)
                        .setColor(c.getResources().getColor(R.color.basic_blue))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentText(c.getString(R.string.notification_drink_popup_description_refill))
                        .setSmallIcon(R.drawable.ic_drink_notification)
                        .setContentIntent(getOpenIntakeActivityPendingIntent(c, true, false))
                        .setAutoCancel(true)
                ;
            }

            // A value of -1 from preferences means no LED; any other value blinks 2000 ms on and
            // 2000 ms off.
            int ledColor = AccountPreferences.getInstance(c).getLedColor();
            if (ledColor != -1)
                builder.setLights(ledColor, 2000, 2000);

            // When muted, the builder gets neither a sound nor a vibration pattern.
            if (!AccountPreferences.getInstance(c).getMuteReminder()) {
                // Level 10 posts without sound even when unmuted. Other levels play either the
                // chosen ringtone path or the bundled raw resource, addressed by an
                // android.resource URI built from the package name and resource id.
                if (level != 10) {
                    if (AccountPreferences.getInstance(c).getUseCustomSound())
                        builder.setSound(Uri.parse(AccountPreferences.getInstance(c).getRingTonePath()));
                    else
                        builder.setSound(Uri.parse(
                                ContentResolver.SCHEME_ANDROID_RESOURCE +
                                        "://" + c.getPackageName() + "/"
                                        + R.raw.main_situation_a));
                }

                // The pattern is delay, then vibrate, in milliseconds: {0, 0} gives no buzz, while
                // {1000, 1000} waits one second and then vibrates for one second.
                long[] vibro = new long[]{0, 0};
                if (AccountPreferences.getInstance(c).getDoVibrate())
                    vibro = new long[]{1000, 1000};
                builder.setVibrate(vibro);
            }

            // Both action intents share the DRINK_ACTION action, so they need distinct request
            // codes (1010 and 1011); with equal codes, FLAG_UPDATE_CURRENT would merge them into
            // one PendingIntent carrying the later cup. Free users get actions that open the pro
            // screen instead.
            if (AccountPreferences.getInstance(c).getShowActions()) {
                if (firstNotificationCup != null) {
                    NotificationCompat.Action firstAction = getDirectDrinkNotificationAction(
                            c, firstNotificationCup, unitTypeId, 1010, !isPro, false);
                    builder.addAction(firstAction);
                }

                if (secondNotificationCup != null) {
                    NotificationCompat.Action secondAction = getDirectDrinkNotificationAction(
                            c, secondNotificationCup, unitTypeId, 1011, !isPro, false);
                    builder.addAction(secondAction);
                }
            }

            // Swiping the reminder away fires this PendingIntent, request code 34, with the
            // dismiss action string.
            Intent broadcastIntent = new Intent("com.zalrano.hydrocoach.wear.drinknotification.DISMISS");
            builder.setDeleteIntent(PendingIntent.getService(c, 34,
                    broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // The watch copy gets the same cups (either may be null), title, short text, level and
            // unit.
            if (WearUtils.hasWear(c))
                WearSyncServiceOnPhone.showDrinkNotification(c, firstNotificationCup, secondNotificationCup, title, shortText, level, unitTypeId);

            NotificationManagerCompat manager = NotificationManagerCompat.from(c);
            // Id 0 is shared with cancelDrinkNotification, and a new reminder replaces the
            // previous one.
            manager.notify(0, builder.build());
        } else {
            // Removes any reminder this build had posted, so the free build shows none while the
            // pro package is installed.
            cancelDrinkNotification(c);
        }
    }

    /**
     * Cancels id 0 on the phone and, when a watch is present, asks the sync service to drop the
     * watch copy.
     */
    public static void cancelDrinkNotification(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(0);
        if (WearUtils.hasWear(c))
            WearSyncServiceOnPhone.dismissDrinkNotification(c);
    }

    /**
     * Posts or refreshes ongoing notification 1, which shows today's intake against the target, a
     * mute toggle and, when the default cup resolves, one quick-drink action.
     */
    public static void showPermaNotification(Context c) {

        if (!(AccountUtils.isAuthenticated(c) && AccountUtils.isSetupDone(c)))
            return;

        // the free build steps back when the pro app is installed
        if (ConstUtils.isProBuild() || !AppUtils.isPackageInstalled(c, "com.zalrano.hydrocoach.pro")) {

            int unitTypeId = AccountPreferences.getInstance(c).getDefaultUnitTypeId();
            Cup firstNotificationCup = CupUtils.getCup(c, AccountPreferences.getInstance(c).getDefaultCupSizeIdOrStandardInteger(c, unitTypeId));

            boolean isPro = AccountPreferences.getInstance(c).getIsPremium();

            DiaryDay d = DiaryDayUtils.getDiaryDayOfNow(c);
            int sum = HydrationUtils.getSumIntakeAmountOfDay(c, d);
            // planned says whether the day has a reminder setting; its negation is what
            // getReminderPermaText receives.
            boolean planned = DiaryDayUtils.getHasReminderSettingForDay(c, d);
            int targetAmount = DailyTargetHolder.getInstance().get(c, DiaryDayUtils.getDiaryDayOfNow(c)).getTargetAmount();
            // Two targets are used: the full daily target feeds the text and the percentage, and
            // the time-adjusted current target feeds the color level.
            int currentTargeAmount = HydrationUtils.getCurrentExactTargetAmount(c, targetAmount);
            int permTodayLevel = HydrationUtils.getTodayActualSuccessLevel(
                    HydrationUtils.getDefaultTargetIntervals(c, d), sum, currentTargeAmount);
            String informationString = HydrationUtils.getReminderPermaText(c, sum, targetAmount, !planned, d);

            Intent iToday = new Intent(c, MainActivity.class);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(c, 3,
                    iToday, PendingIntent.FLAG_UPDATE_CURRENT);

            // The same intakePercentage selects both icon images through LevelListDrawable levels.
            int intakePercentage = HydrationUtils.getIntakePercentage(sum, targetAmount, 5);

            // Setting the level picks the matching item, and getCurrent then returns that item so
            // it can be turned into a bitmap. The small icon reaches the notification as a
            // resource plus level through setSmallIcon.
            LevelListDrawable smallIcon = (LevelListDrawable) c.getResources().getDrawable(R.drawable.perma_notification_icon_small_leveled);
            if (smallIcon != null)
                smallIcon.setLevel(intakePercentage);

            //Load the largeicon drawable
            LevelListDrawable largeIcon = (LevelListDrawable) c.getResources().getDrawable(R.drawable.perma_notification_icon_large_leveled);
            Drawable largeIconDrawable = null;
            if (largeIcon != null) {
                largeIcon.setLevel(intakePercentage);
                largeIconDrawable = largeIcon.getCurrent();
            }

            // The notification is ongoing and not auto-cancelled, so it stays until
            // cancelPermaNotification removes it. Request codes 3 and 9 keep its tap and mute
            // intents apart from the other PendingIntents.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c)
                    .setCategory(NotificationCompat.CATEGORY_STATUS)
                    .setColor(HydrationUtils.getTargetColor(c, permTodayLevel))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentTitle(c.getString(R.string.app_name))
                    .setContentText(informationString)
                    .addAction(getMuteNotificationAction(c))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(informationString))
                    .setSmallIcon(R.drawable.perma_notification_icon_small_leveled, intakePercentage)
                    .setContentIntent(resultPendingIntent)
                    .setOngoing(true)
                    .setAutoCancel(false);

            // Falls back to the launcher icon when the leveled drawable could not be loaded.
            if (largeIconDrawable != null) {
                builder.setLargeIcon(BitmapUtil.drawableToBitmap(largeIconDrawable));
            } else {
                builder.setLargeIcon(BitmapUtil.drawableToBitmap(c.getResources().getDrawable(R.drawable.ic_launcher)));
            }

            // Request code 1014 keeps this broadcast separate from the reminder's 1010 and 1011
            // actions, which share the DRINK_ACTION action.
            if (firstNotificationCup != null) {
                NotificationCompat.Action firstAction = getDirectDrinkNotificationAction(
                        c, firstNotificationCup, unitTypeId, 1014, !isPro, false);
                builder.addAction(firstAction);
            }

            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(1, builder.build());
        } else {
            cancelPermaNotification(c);
        }
    }

    public static void cancelPermaNotification(Context c) {
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(1);
    }

    /**
     * Builds one quick-drink button labeled with the cup's rounded, localized volume. For free
     * users the icon and target switch to the pro screen instead of logging the drink. A null cup
     * throws at cup.amount, so callers check for null first.
     */
    private static NotificationCompat.Action getDirectDrinkNotificationAction(Context c,
                                                                              Cup cup,
                                                                              int unitTypeId,
                                                                              int requestCode,
                                                                              boolean isFree,
                                                                              boolean fromWear) {
        int resId = CupDrawableUtils.getCupDrawableIdForNotification(c, unitTypeId, cup, isFree, fromWear);
        return new NotificationCompat.Action.Builder(resId,
                BaseUnitUtils.getRoundedLocalizedVolumeString(cup.amount, unitTypeId),
                isFree ? getProPendingIntent(c, true, false) :
                        getDirectDrinkPendingIntent(c, cup, requestCode, true, false))
                .build();
    }

    /**
     * The extra carries the mute state at build time, and the icon and label mirror it, so after a
     * toggle they only change when showPermaNotification runs again.
     */
    private static NotificationCompat.Action getMuteNotificationAction(Context c) {
        int resId;
        String text;

        Intent intent = new Intent("MUTE_REMINDER_ACTION");
        intent.putExtra("MUTE_REMINDER_ACTION", AccountPreferences.getInstance(c).getMuteReminder());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, 9,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (AccountPreferences.getInstance(c).getMuteReminder()) {
            resId = R.drawable.ic_notification_action_sound_off;
            text = c.getString(R.string.notification_action_toggle_sound_mute);
        } else {
            resId = R.drawable.ic_notification_action_sound_on;
            text = c.getString(R.string.notification_action_toggle_sound_on);
        }

        return
                new NotificationCompat.Action.Builder(resId, text, pendingIntent)
                        .build();
    }

    /**
     * Wraps getDirectDrinkIntent in a broadcast PendingIntent. Callers pick a distinct request
     * code per cup, since these intents share one action and differ only in extras.
     */
    public static PendingIntent getDirectDrinkPendingIntent(Context c, Cup cup, int requestCode, boolean fromNotification, boolean fromWidget) {
        Intent intent = getDirectDrinkIntent(cup, fromNotification, fromWidget);
        return PendingIntent.getBroadcast(c, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Packs the listed Cup fields into extras under fixed keys; each origin flag is added only
     * when it is true.
     */
    public static Intent getDirectDrinkIntent(Cup cup, boolean fromNotification, boolean fromWidget) {
        Intent intent = new Intent("DRINK_ACTION")
                .putExtra("com.zalrano.hydrocoach.cupsizeid.action", cup.cupSizeId)
                .putExtra("com.zalrano.hydrocoach.amount.action", cup.amount)
                .putExtra("com.zalrano.hydrocoach.title.action", cup.title)
                .putExtra("com.zalrano.hydrocoach.color.action", cup.color)
                .putExtra("com.zalrano.hydrocoach.hydrationfactor.action", cup.hydrationFactor)
                .putExtra("com.zalrano.hydrocoach.maxamount.ml.action", cup.maxAmountMl)
                .putExtra("com.zalrano.hydrocoach.maxamount.floz.action", cup.maxAmountFlOz)
                .putExtra("com.zalrano.hydrocoach.cuptpyeid.action", cup.cupTypeId)
                .putExtra("com.zalrano.hydrocoach.cupthemeid.action", cup.cupThemeId)
                .putExtra("com.zalrano.hydrocoach.usecount.action", cup.useCount);

        if (fromNotification)
            intent.putExtra("from_notification", true);
        if (fromWidget)
            intent.putExtra("from_widget", true);

        return intent;
    }

    /**
     * Opens MainActivity at navigation section 7 with no_sync set. Request code 10 is fixed, so
     * every call returns the same PendingIntent with its extras updated to the latest flags.
     */
    public static PendingIntent getProPendingIntent(Context c, boolean fromNotification, boolean fromWidget) {
        Intent intent = new Intent(c, MainActivity.class)
                .putExtra("no_sync", true)
                .putExtra("nav_section", 7);
        if (fromNotification)
            intent.putExtra("from_notification", true);
        if (fromWidget)
            intent.putExtra("from_widget", true);
        return PendingIntent.getActivity(c, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * drink_day holds the time this PendingIntent is created, which is when the notification is
     * posted, not when it is tapped. Request code 4 is shared, so each call updates the extras of
     * that one PendingIntent.
     */
    public static PendingIntent getOpenIntakeActivityPendingIntent(Context c, boolean fromNotification, boolean fromWidget) {
        Intent intent = new Intent(c, MainActivity.class)
                .putExtra("no_sync", true)
                .putExtra("start_drink_activity", true)
                .putExtra("drink_day", System.currentTimeMillis());
        if (fromNotification)
            intent.putExtra("from_notification", true);
        if (fromWidget)
            intent.putExtra("from_widget", true);
        return PendingIntent.getActivity(c, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
