/*
 * Handles dialog button and list clicks for several unrelated screens, and the type given at
 * construction picks which one. Each case casts owner to the one class it expects, so a mismatched
 * type and owner throws ClassCastException on the first click. Cases 0 and 5 clear a typed result,
 * 1 opens destinations from a settings list, 2 stores an LED colour, 3 and 4 log analytics, 6
 * reports a cancelled lifestyle choice, and every other type shares a goal-reached message.
 */
package app.intake.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.c_2;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.common.util.concurrent.v_2;

import org.joda.time.DateTime;

import app.settings.RootPreferenceFragment;
import app.settings.SoundAndNotificationPrefFragment;
import app.data.Preconditions;
import dialogs.LikeAppDialog;
import app.events.AnalyticsBundle;
import app.events.EventHelper;
import app.prefs.AppPreferences;
import app.team.TeamPromoDialog;
import input.NumberInputDialog;
import app.ui.setup.LifestyleChooserDialog;
import app.diary.GoalReachedDialog;
import app.diary.DiaryHost;
import app.diary.DiaryListener;
import app.handler.DayRange;
import streaks.StreakInfo;
import app.units.UnitType;
import app.units.AmountFormatter;
import app.util.AmountComparator;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Fragment owner;

    public DialogClickListener(Fragment owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Fragment owner = this.owner;
        switch (this.type) {
            case 0: {
                FactorChooserDialog chooser = (FactorChooserDialog) owner;
                AmountComparator.hideKeyboard(chooser.input);
                // A null result makes the chooser's onDismiss report cancellation to its target
                // fragment or host activity.
                chooser.result = null;
                return;
            }
            case 1: {
                RootPreferenceFragment preferenceFragment = (RootPreferenceFragment) owner;
                // which is the tapped row index; rows 0 to 6 each open a different destination,
                // and any other index does nothing.
                switch (which) {
                    case 0:
                        v_2.B(preferenceFragment.getActivity());
                        return;
                    case 1:
                        v_2.C(preferenceFragment.getActivity(), "https://tiktok.com/@sampleapp");
                        return;
                    case 2:
                        v_2.A(preferenceFragment.getActivity());
                        return;
                    case 3:
                        v_2.z(preferenceFragment.getActivity());
                        return;
                    case 4:
                        v_2.C(preferenceFragment.getActivity(), "https://www.pinterest.com/sampleapp");
                        return;
                    case 5:
                        Context context = preferenceFragment.getActivity();
                        // With no attached activity there is nothing to start an intent from, so
                        // the tap is ignored.
                        if (context == null) {
                            return;
                        }
                        String youtube = "UC0000000000000000000000";
                        try {
                            // The app URI scheme is tried first; if startActivity throws, for
                            // instance when no app handles it, the same channel opens as a web
                            // address.
                            Intent youtubeApp = new Intent("android.intent.action.VIEW", Uri.parse("vnd.youtube://www.youtube.com/channel/" + youtube));
                            context.startActivity(youtubeApp);
                            return;
                        } catch (Exception e) {
                            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.youtube.com/channel/" + youtube)));
                            return;
                        }
                    case 6:
                        FragmentActivity activity = preferenceFragment.getActivity();
                        if (activity == null) {
                            return;
                        }
                        String proApkId = "com.example.sampleapp.pro";
                        // If the first call throws, the same listing opens as a web address
                        // instead.
                        try {
                            v_2.C(activity, "market://details?id=" + proApkId);
                            return;
                        } catch (Exception e) {
                            v_2.C(activity, "https://play.google.com/store/apps/details?id=" + proApkId);
                            return;
                        }
                    default:
                        preferenceFragment.getClass();
                        return;
                }
            }
            case 2: {
                SoundAndNotificationPrefFragment soundFragment = (SoundAndNotificationPrefFragment) owner;
                soundFragment.getClass();
                // which is the chosen colour's list index; it is saved under the "led" key and
                // then shown in the preference summary.
                Preconditions.settingsRef().child("led").setValue(which);
                soundFragment.updateLedColorSummary(soundFragment.findPreference(soundFragment.getString(R.string.broadcast_reminder_led_color_id)), which);
                dialog.dismiss();
                return;
            }
            case 3: {
                LikeAppDialog likeAppDialog = (LikeAppDialog) owner;
                // Closing the like dialog this way is logged as a cancel, with goal and launch
                // statistics added to the event.
                EventHelper analytics = EventHelper.getInstanceWithAnalytics(likeAppDialog.getContext());
                AnalyticsBundle bundle = AppPreferences.getInstance(likeAppDialog.requireContext()).getAnalyticsBundle();
                analytics.getClass();
                Bundle parameters = new Bundle();
                EventHelper.putGoalLaunchStats(bundle, parameters);
                analytics.logEvent("like_app_dialog_canceled", parameters);
                dialog.dismiss();
                return;
            }
            case 4: {
                TeamPromoDialog teamPromoDialog = (TeamPromoDialog) owner;
                EventHelper analytics = EventHelper.getInstanceWithAnalytics(teamPromoDialog.getContext());
                AnalyticsBundle bundle = AppPreferences.getInstance(teamPromoDialog.requireContext()).getAnalyticsBundle();
                analytics.getClass();
                Bundle parameters = new Bundle();
                EventHelper.putUsageStats(bundle, parameters);
                analytics.logEvent("team_promo_dialog_start_pressed", parameters);
                // Only a MainActivity host records the accepted promo and moves its drawer to item
                // 41; any other host just gets the dialog closed.
                if (teamPromoDialog.getActivity() instanceof MainActivity) {
                    ((MainActivity) teamPromoDialog.getActivity()).teamPromoAccepted = true;
                    ((MainActivity) teamPromoDialog.getActivity()).drawer.setSelection(41, true);
                }
                dialog.dismiss();
                return;
            }
            case 5: {
                // Same as type 0, for the number input dialog: a null result counts as cancelled.
                NumberInputDialog inputDialog = (NumberInputDialog) owner;
                AmountComparator.hideKeyboard(inputDialog.valueInput);
                inputDialog.result = null;
                return;
            }
            case 6: {
                LifestyleChooserDialog lifestyleDialog = (LifestyleChooserDialog) owner;
                // Result code 0 is Activity.RESULT_CANCELED; clearing the target afterwards stops
                // a second report to the same fragment.
                if (lifestyleDialog.getTargetFragment() != null && lifestyleDialog.getActivity() != null) {
                    lifestyleDialog.getTargetFragment().onActivityResult(lifestyleDialog.getTargetRequestCode(), 0, new Intent());
                    lifestyleDialog.setTargetFragment(null, 0);
                }
                return;
            }
            default: {
                GoalReachedDialog goalDialog = (GoalReachedDialog) owner;
                goalDialog.getClass();
                // Falls back to the plain share screen when the goal message could not be shared
                boolean shared = false;
                try {
                    EventHelper analytics = EventHelper.getInstanceWithAnalytics(goalDialog.getContext());
                    AnalyticsBundle bundle = AppPreferences.getInstance(goalDialog.requireContext()).getAnalyticsBundle();
                    analytics.getClass();
                    Bundle parameters = new Bundle();
                    EventHelper.putLaunchCounts(bundle, parameters);
                    analytics.logEvent("goal_reached_dialog_share_touched", parameters);
                    analytics.logShare("day", "goal_reached");
                    // Only a target fragment that is a DiaryListener supplies the day's totals;
                    // without one, nothing is shared here.
                    if (goalDialog.getTargetFragment() != null && (goalDialog.getTargetFragment() instanceof DiaryListener)) {
                        DiaryHost homeScreenContext = ((DiaryListener) goalDialog.getTargetFragment()).getDiaryHost();
                        long goal = Measurement.getSumAmountSafely(homeScreenContext.getDailyTarget(), homeScreenContext.getUserSettings());
                        long consumed = homeScreenContext.getDrinkLogsTotal();
                        DayRange dayRecord = homeScreenContext.getDiaryDay();
                        UnitType unitType = UserProfile.getUnitTypeSafely(homeScreenContext.getUserSettings());
                        // The day must be non-null and its consumed total must be at least the
                        // goal; for example 2500 against a goal of 2000 shares, while 1800 does
                        // not.
                        if (consumed >= goal && dayRecord != null) {
                            StreakInfo streakInfo = dayRecord.streak;
                            AmountFormatter formatter = new AmountFormatter(unitType);
                            // A streak for which isFirstDay holds gets the new-streak text, one
                            // that also covers yesterday gets the extended text, and any other
                            // gets the plain goal text with the day's date; all three show
                            // consumed and goal in the user's unit.
                            String message = streakInfo.isFirstDay()
                                ? goalDialog.getString(R.string.share_message_new_streak, formatter.format(consumed), formatter.format(goal), "https://sampleapp.example/invite")
                                : streakInfo.includesDay(new DateTime().minusDays(1))
                                    ? goalDialog.getString(R.string.share_message_extended_streak, formatter.format(consumed), formatter.format(goal), "https://sampleapp.example/invite")
                                    : goalDialog.getString(R.string.share_message_goal_reached, formatter.format(consumed), formatter.format(goal), DateFormat.getDateFormat(goalDialog.getContext()).format(Long.valueOf(dayRecord.day.getMillis())), "https://sampleapp.example/invite");
                            Intent sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra("android.intent.extra.SUBJECT", "Sample App");
                            sendIntent.putExtra("android.intent.extra.TEXT", message);
                            // The chooser lets the user pick any app that accepts plain text.
                            goalDialog.startActivity(Intent.createChooser(sendIntent, goalDialog.getString(R.string.share_chooser_text)));
                            shared = true;
                        }
                    }
                } catch (Exception e) {
                    c_2.s(e);
                }
                if (!shared && goalDialog.getContext() != null) {
                    goalDialog.startActivity(v_2.t(goalDialog.getContext()));
                }
                // Dismissed on every path, shared or not.
                dialog.dismiss();
                return;
            }
        }
    }
}
