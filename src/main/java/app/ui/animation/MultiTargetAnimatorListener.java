/*
 * Routes the end of an animation to one of three behaviours, chosen by the type code given at
 * construction. Type 1 redraws a hydration pie and then runs the after-drink decision flow of the
 * diary page that listens to it. Type 8 applies a toggle's pending checked state and chains its
 * next animator. Type 11 starts a confetti burst over an achievement dialog. For type 1 the popup
 * choice is a priority chain (achievement, goal reached, printable promo, team promo, otherwise
 * continue the page flow), and an interstitial may be requested alongside the lower-priority
 * outcomes.
 */
package app.ui.animation;

import app.team.TeamPromoDialog;

import levels.LevelData;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.EntryFlags;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;
import com.google.firebase.auth.FirebaseAuth;

import app.runtime.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.joda.time.DateTime;

import app.diary.PromoPurchase;
import app.diary.DiaryHost;
import app.diary.GoalReachedDialog;

import app.prefs.AppPreferences;

import app.events.AnalyticsBundle;
import app.events.EventHelper;

import hydration.HydrationListener;

import toggle.ToggleAnimator;

import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;

/**
 * One listener class serves several unrelated targets, and the target is cast according to type,
 * so the pair passed to the constructor must match (for example, type 8 needs a ToggleAnimator),
 * or the cast in onAnimationEnd throws ClassCastException.
 */
public final class MultiTargetAnimatorListener extends AnimatorListenerAdapter {

    // selects how the target is handled in each callback
    public final int type;
    public final Object target;

    public MultiTargetAnimatorListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * No per-type work happens at start; only the end callback branches on type.
     */
    @Override
    public void onAnimationStart(Animator animator) {
        super.onAnimationStart(animator);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        switch (type) {
            case 1: {
                // Anti-aliasing is re-enabled and the pie redrawn before any listener work, so the
                // final frame is drawn even when every check below exits early.
                HydrationPie.enableAntiAliasing((HydrationPie) target);
                ((HydrationPie) target).invalidate();
                if (((HydrationPie) target).hydrationListener != null) {
                    HydrationListener listener = ((HydrationPie) target).hydrationListener;
                    // The pie's listener is the pie page of the diary day.
                    PromoPurchase fragment = (PromoPurchase) listener;
                    // A detached fragment yields null for either of these, and then the whole flow
                    // is skipped.
                    Context context = fragment.getContext();
                    Activity activity = fragment.getActivity();
                    if (context != null && activity != null) {
                        DiaryHost diaryHost = fragment.diaryHost;
                        // Nothing runs until the host has loaded its data, because the
                        // goal-reached check reads the drink total, the daily target and the drink
                        // logs from it.
                        if (diaryHost != null && diaryHost.isDataLoaded()) {
                            if (AppConfig.isInitialized()) {
                                // Keeps dialogs and activity launches away from a fragment that is
                                // no longer added or an activity that is finishing.
                                if (fragment.isAdded() && !activity.isFinishing()) {
                                    String pendingDrinkEntryKey = AppConfig.getTracker().lastCreatedDrinkId;
                                    // The id is cleared before any branch runs, so a later
                                    // animation end sees an empty id and takes only the
                                    // notification-permission path, and the same entry is not
                                    // counted or evaluated twice.
                                    AppConfig.getTracker().lastCreatedDrinkId = null;
                                    if (!TextUtils.isEmpty(pendingDrinkEntryKey)) {
                                        // count manual drink inputs; today's count restarts on a new day
                                        AppPreferences preferences = AppPreferences.getInstance(context);
                                        long currentTimeMillis = System.currentTimeMillis();
                                        SharedPreferences sharedPreferences = preferences.sharedPreferences;
                                        // Compares calendar days, not 24-hour spans: a stored time
                                        // of 23:50 and a current time of 00:10 the next day
                                        // differ, so today's counter resets.
                                        if (!new DateTime(sharedPreferences.getLong("localManualDrinkInputLastDay", -5364666000000L)).withTimeAtStartOfDay()
                                                .isEqual(new DateTime(currentTimeMillis).withTimeAtStartOfDay())) {
                                            sharedPreferences.edit().putLong("localManualDrinkInputLastDay", currentTimeMillis).apply();
                                            // The cached field and the stored value are reset
                                            // together, so the lazy load below does not bring back
                                            // yesterday's count.
                                            preferences.todayManualInputCount = 0;
                                            preferences.sharedPreferences.edit().putInt("localManualDrinkInputTodayCount", 0).apply();
                                        }
                                        // The preference fields act as lazy caches: null means not
                                        // yet read from SharedPreferences, so each is loaded on
                                        // first use and afterwards updated in memory and on disk
                                        // together.
                                        if (preferences.todayManualInputCount == null) {
                                            preferences.todayManualInputCount = sharedPreferences.getInt("localManualDrinkInputTodayCount", 0);
                                        }
                                        // Example: a stored count of 2 becomes 3, and apply writes
                                        // it asynchronously while the in-memory field already
                                        // holds 3.
                                        int todayCount = preferences.todayManualInputCount.intValue() + 1;
                                        preferences.todayManualInputCount = todayCount;
                                        preferences.sharedPreferences.edit().putInt("localManualDrinkInputTodayCount", todayCount).apply();
                                        if (preferences.manualInputCount == null) {
                                            preferences.manualInputCount = preferences.sharedPreferences.getInt("localManualDrinkInputCount", 0);
                                        }
                                        // The lifetime total is never reset here; the team promo
                                        // check reads it to require at least one manual input
                                        // ever.
                                        int totalCount = preferences.manualInputCount.intValue() + 1;
                                        preferences.manualInputCount = totalCount;
                                        sharedPreferences.edit().putInt("localManualDrinkInputCount", totalCount).apply();
                                    }
                                    // An empty id means the animation did not follow a new drink
                                    // entry, so only the permission prompt or the flow
                                    // continuation can happen on this path.
                                    if (TextUtils.isEmpty(pendingDrinkEntryKey)) {
                                        AppPreferences preferences = AppPreferences.getInstance(context);
                                        if (preferences.askedNotificationPermission == null) {
                                            preferences.askedNotificationPermission = preferences.sharedPreferences.getBoolean("askedNotificationPermission", false);
                                        }
                                        // The prompt is shown only while the stored flag is false
                                        // and notifications are not enabled.
                                        boolean askNotifyPermission = !preferences.askedNotificationPermission && !NotificationManagerCompat.from(context).areNotificationsEnabled();
                                        if (askNotifyPermission) {
                                            // The flag is stored before launching, so the prompt
                                            // is asked at most once even if the permission screen
                                            // is dismissed without granting.
                                            AppPreferences askedPreferences = AppPreferences.getInstance(context);
                                            askedPreferences.askedNotificationPermission = Boolean.TRUE;
                                            askedPreferences.sharedPreferences.edit().putBoolean("askedNotificationPermission", true).apply();
                                            fragment.permissionLauncher.launch(ReminderPermissionActivity.createIntent(context, 22));
                                        } else if (fragment.position == 1999) {
                                            fragment.continueFlow();
                                        }
                                    } else {
                                        // An achievement is considered only when the flags enable
                                        // the popup and the total goals reached exceeds the last
                                        // total already shown; the Safely getters are used because
                                        // the tracker flags can be null, which the recording step
                                        // below also handles.
                                        boolean hasNewAchievements = EntryFlags.getAchievementsPopupEnabledSafely(AppConfig.getTracker().getFlags()) &&
                                                EntryFlags.getTotalGoalsReachedForAchievementSafely(AppConfig.getTracker().getFlags()) > EntryFlags.getLastShownGoalsReachedForAchievementSafely(AppConfig.getTracker().getFlags());
                                        int totalGoals = EntryFlags.getTotalGoalsReachedForAchievementSafely(AppConfig.getTracker().getFlags());
                                        boolean shouldShowAchievements = false;
                                        if (hasNewAchievements) {
                                            // only the listed goal counts unlock an achievement
                                            int[] goalSteps = LevelData.goalSteps;
                                            // Even with new goals, the popup appears only when the
                                            // total exactly equals one of the first 39 step
                                            // values; a total that falls between steps shows
                                            // nothing.
                                            for (int i = 0; i < 39; i++) {
                                                if (totalGoals == goalSteps[i]) {
                                                    shouldShowAchievements = true;
                                                    break;
                                                }
                                            }
                                        }
                                        boolean shouldCheckGoalReached = false;
                                        // Goal reached is tested only when no achievement is due,
                                        // and it fires only for the crossing drink. Example:
                                        // target 2000, total 2100 and this entry 250 give 1850 <
                                        // 2000, so it shows; a later 300 entry at 2400 gives 2100,
                                        // which does not.
                                        if (!shouldShowAchievements) {
                                            long latestWaterAmount = diaryHost.getDrinkLogsTotal();
                                            long measurementAmount = Measurement.getSumAmountSafely(diaryHost.getDailyTarget(), fragment.unit);
                                            if (latestWaterAmount >= measurementAmount) {
                                                DrinkEntry entry = (DrinkEntry) diaryHost.getDrinkLogs().get(pendingDrinkEntryKey);
                                                if (latestWaterAmount - DrinkEntry.getAmountWithFactorOrFallback(entry, fragment.unit, 0) < measurementAmount) {
                                                    shouldCheckGoalReached = true;
                                                }
                                            }
                                        }
                                        // Both promos are gated on the launch count: the printable
                                        // promo needs more than two launches and the team promo
                                        // more than one.
                                        int appOpenCount = AppPreferences.getInstance(context).getLaunchCount();
                                        boolean shouldShowPrintablePromo = false;
                                        // The printable promo is considered only when no
                                        // achievement or goal popup is chosen and the shop was
                                        // never clicked.
                                        if (appOpenCount > 2 && !shouldShowAchievements && !shouldCheckGoalReached) {
                                            AppPreferences preferences = AppPreferences.getInstance(context);
                                            if (preferences.printableChallengeShopClicked == null) {
                                                preferences.printableChallengeShopClicked = preferences.sharedPreferences.getBoolean("printable_challenge_shop_clicked", false);
                                            }
                                            if (!preferences.printableChallengeShopClicked) {
                                                AppPreferences countPreferences = AppPreferences.getInstance(context);
                                                if (countPreferences.printableChallengePromoCount == null) {
                                                    countPreferences.printableChallengePromoCount = countPreferences.sharedPreferences.getInt("printable_challenge_promo_count", 0);
                                                }
                                                int promoCount = countPreferences.printableChallengePromoCount;
                                                AppPreferences lastShownPreferences = AppPreferences.getInstance(context);
                                                if (lastShownPreferences.printableChallengePromoLastShown == null) {
                                                    lastShownPreferences.printableChallengePromoLastShown = lastShownPreferences.sharedPreferences.getLong("printable_challenge_promo_last_shown",
                                                            -5364666000000L);
                                                }
                                                long lastShown = lastShownPreferences.printableChallengePromoLastShown;
                                                long sinceLastShown;
                                                // -5364666000000L marks a promo that was never shown
                                                if (lastShown == -5364666000000L) {
                                                    sinceLastShown = 0L;
                                                } else {
                                                    sinceLastShown = System.currentTimeMillis() - lastShown;
                                                }
                                                // The required gap grows with how often the promo
                                                // has been shown: a count of 0 or less always
                                                // qualifies, up to 2 needs 7 days, up to 7 needs 30
                                                // days, and beyond that 90 days. Example: count 3
                                                // and 10 days since last fails, while count 2 with
                                                // 10 days passes.
                                                shouldShowPrintablePromo = promoCount <= 0 ||
                                                        (promoCount <= 2 && sinceLastShown >= TimeUnit.DAYS.toMillis(7)) ||
                                                        (promoCount <= 7 && sinceLastShown >= TimeUnit.DAYS.toMillis(30)) ||
                                                        sinceLastShown >= TimeUnit.DAYS.toMillis(90);
                                            }
                                        }
                                        boolean shouldShowTeamsPromo = false;
                                        // The team promo additionally requires no printable promo,
                                        // a non-pro user, the dialog never shown before, at least
                                        // one manual input ever, and no team membership.
                                        if (appOpenCount > 1 && !shouldShowPrintablePromo && !shouldShowAchievements &&
                                                !shouldCheckGoalReached && !AppPreferences.getInstance(context).isProUser()) {
                                            AppPreferences preferences = AppPreferences.getInstance(context);
                                            if (preferences.teamPromoDialogShown == null) {
                                                preferences.teamPromoDialogShown = preferences.sharedPreferences.getBoolean("teamPromoDialogShown", false);
                                            }
                                            if (!preferences.teamPromoDialogShown) {
                                                AppPreferences countPreferences = AppPreferences.getInstance(context);
                                                if (countPreferences.manualInputCount == null) {
                                                    countPreferences.manualInputCount = countPreferences.sharedPreferences.getInt("localManualDrinkInputCount", 0);
                                                }
                                                shouldShowTeamsPromo = countPreferences.manualInputCount.intValue() > 0 && !AppConfig.isInTeam();
                                            }
                                        }
                                        // The interstitial is skipped only for the achievement,
                                        // goal and team popups, so it can be requested together
                                        // with the printable promo or the plain flow continuation.
                                        boolean shouldShowAd = !shouldShowAchievements && !shouldCheckGoalReached &&
                                                !shouldShowTeamsPromo && UserData.getShowAds(AppConfig.getTracker().userData) &&
                                                d_2.e(context);
                                        if (shouldShowAd) {
                                            c_2.f();
                                            EventHelper.getInstance(context).showInterstitial("interstitial_drink_input");
                                        }
                                        // The branches run in priority order, so at most one popup
                                        // or continuation happens per drink entry.
                                        if (shouldShowAchievements) {
                                            EntryFlags flags = AppConfig.getTracker().getFlags() == null ? new EntryFlags() : AppConfig.getTracker().getFlags();
                                            // Recording the shown total stops it from qualifying
                                            // again at the next drink, because the new-achievement
                                            // test requires the total to exceed this value.
                                            flags.setLastShownGoalsReachedForAchievement(totalGoals);
                                            UserData userData = AppConfig.getTracker().userData;
                                            if (userData != null) {
                                                userData.setFlags(flags);
                                            }
                                            // Persists the tracker's flags under the prf and flg
                                            // children.
                                            android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f)
                                                    .child("prf")
                                                    .child("flg")
                                                    .setValue(AppConfig.getTracker().getFlags());
                                            EventHelper eventHelper = EventHelper.getInstance(context);
                                            String achievementId = LevelData.getAchievementId(totalGoals);
                                            AnalyticsBundle analyticsBundle = AppPreferences.getInstance(context).getAnalyticsBundle();
                                            Bundle bundle = new Bundle();
                                            bundle.putString("achievement_id", achievementId);
                                            EventHelper.putUserProperties(analyticsBundle, bundle);
                                            // The event carries the achievement id for the reached
                                            // total, plus the user properties from the stored
                                            // analytics bundle.
                                            eventHelper.logEvent("achievement_popup_shown", bundle);
                                            Intent intent = new Intent(context, AchievementDialogActivity.class);
                                            intent.putExtra("achievement_goals", totalGoals);
                                            // Request code 1101 identifies this launch when the
                                            // fragment receives the activity result.
                                            fragment.startActivityForResult(intent, 1101);
                                        } else if (shouldCheckGoalReached) {
                                            // When the fragment manager is null, no dialog is
                                            // shown and continueFlow is not called either.
                                            if (fragment.getFragmentManager() != null) {
                                                GoalReachedDialog goalReachedDialog = new GoalReachedDialog();
                                                goalReachedDialog.setArguments(new Bundle());
                                                // The target fragment lets the dialog report back to
                                                // the page with request code 0.
                                                goalReachedDialog.setTargetFragment(fragment, 0);
                                                goalReachedDialog.show(fragment.getFragmentManager(), "goal-reached-frag");
                                            }
                                        } else if (shouldShowPrintablePromo) {
                                            // The host is cast to MainActivity, so this branch
                                            // requires the page to be hosted by that activity.
                                            if (fragment.host != null) {
                                                ((MainActivity) fragment.host).showPrintableChallengePromo();
                                            }
                                        } else if (shouldShowTeamsPromo) {
                                            if (fragment.getFragmentManager() != null) {
                                                AppPreferences preferences = AppPreferences.getInstance(context);
                                                // Marked as shown before the dialog appears, so the
                                                // team promo is offered at most once.
                                                preferences.teamPromoDialogShown = Boolean.TRUE;
                                                preferences.sharedPreferences.edit().putBoolean("teamPromoDialogShown", true).apply();
                                                TeamPromoDialog dialog = new TeamPromoDialog();
                                                dialog.setTargetFragment(fragment, 1);
                                                dialog.show(fragment.getFragmentManager(), "team-promo-frag");
                                            }
                                        } else {
                                            // With no popup chosen, the page continues its own
                                            // flow directly.
                                            fragment.continueFlow();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 8: {
                ((ToggleAnimator) target).checkView.setChecked(((ToggleAnimator) target).targetChecked);
                ((ToggleAnimator) target).nextAnimator.start();
                break;
            }
            case 11: {
                // The palette leaves out whichever of the five fixed colour values equals the
                // achievement background, so no particle blends into it; when none match, all five
                // are used.
                int backgroundColor = ((AchievementDialogActivity) target).achievement.getBackgroundColor((AchievementDialogActivity) target);
                List<Integer> colors = new ArrayList<>();
                if (backgroundColor != -15734671) {
                    colors.add(-15734671);
                }
                if (backgroundColor != -16746753) {
                    colors.add(-16746753);
                }
                if (backgroundColor != -11494) {
                    colors.add(-11494);
                }
                if (backgroundColor != -6200833) {
                    colors.add(-6200833);
                }
                if (backgroundColor != -65463) {
                    colors.add(-65463);
                }
                KonfettiView viewKonfetti = ((AchievementDialogActivity) target).findViewById(R.id.viewKonfetti);

                // The display width sets the horizontal span of the emitter.
                Display display = ((AchievementDialogActivity) target).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                ParticleSystem particleSystem = new ParticleSystem(viewKonfetti);
                particleSystem.addColors(colors);
                // Emission directions span 0 to 359 degrees.
                particleSystem.setDirection(0.0, 359.0);
                particleSystem.setFadeOutEnabled(true);
                // Each particle lives 2000 ms and fades out, matching the 2000 ms emitting time
                // below.
                particleSystem.setTimeToLive(2000L);
                particleSystem.addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE);
                particleSystem.addSizes(new Size(10, 10.0F), new Size(12, 6.0F));
                // The emitter runs from 50 px left of the screen to 50 px past its right edge
                // along y 0, with no max y. Example: width 1080 gives x from -50 to 1130.
                Float maxX = size.x + 50.0F;
                Float minY = 0.0F;
                particleSystem.setPosition(-50.0F, maxX, minY, null);
                // The stream is emitted at 40 particles per second for 2000 ms.
                particleSystem.streamFor(40, 2000L);
                break;
            }
            default:
                // Unknown type codes get only the adapter's default handling.
                super.onAnimationEnd(animator);
                break;
        }
    }

}
