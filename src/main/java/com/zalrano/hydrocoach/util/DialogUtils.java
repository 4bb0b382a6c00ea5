/*
 * Static factory helpers that build every AlertDialog the app uses, from plain notices to prompts
 * that change stored settings and the daily drinking target. Some methods build and show a dialog
 * at once; the others return it unshown, and the caller must call show(). The button handlers do
 * the real work. They write flags and times to AccountPreferences, rewrite today's weight and
 * target through DailyTargetUtils and then invalidate DailyTargetHolder, or pass a prefilled
 * Intent into MainActivity.onActivityResult. The weight dialogs come in three parallel families,
 * one per partner app. Within a family the same steps repeat, and only the preference setters, the
 * updateWeight source arguments and the request code change.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.sync.SyncHelper;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.NavigationDrawerFragment;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.fitbit.FitbitUtils;
import com.zalrano.hydrocoach.util.shealth.SHealthUtils;
import com.zalrano.hydrocoach.util.target.DailyTarget;
import com.zalrano.hydrocoach.util.target.DailyTargetHolder;
import com.zalrano.hydrocoach.util.target.DailyTargetUtils;

import java.util.Locale;

/**
 * The class has only static methods and no fields. Each dialog therefore takes its context,
 * callbacks and values from its arguments, and nothing is kept between calls.
 */
public class DialogUtils {

    /**
     * Builds and shows a cancelable message dialog whose only button closes it. The caller is not
     * told whether the user pressed OK or cancelled.
     */
    public static void showInfoDialog(Context context, String title, String message) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * The positive button goes straight to the caller's listener, with no wrapper. A back-press
     * cancel never reaches that listener, because the dialog has no cancel listener, so the caller
     * hears only about OK presses.
     */
    public static void showInfoDialog(Context context, String title, String message, final DialogInterface.OnClickListener onClickListener) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), onClickListener).create();

        dialog.show();
    }

    /**
     * Builds the same dialog as the three-argument showInfoDialog, with the same title, message,
     * single OK button and cancelable setting, so users see no difference between an error and an
     * info notice.
     */
    public static void showErrorDialog(Context context, String title, String message) {
        Dialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Returns an unshown three-button rating prompt, which the caller must show. Every button
     * writes its choice to AccountPreferences, and that is the only state the three handlers
     * share.
     */
    public static AlertDialog getRatingDialog(final Context context) {
        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(context.getString(R.string.dialog_rating_title));
        builder.setMessage(context.getString(R.string.dialog_rating_message));
        // The dialog is not cancelable, so a back press cannot close it. Only the three buttons
        // can, and each one writes a preference, so the prompt never closes without the answer
        // being stored.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store opens first, and the rated flag is set right after. The flag is
                // therefore true even if the user leaves the store page without rating.
                UIUtils.navigateToStoreByFlavor(context);
                AccountPreferences accountPreferences = AccountPreferences.getInstance(context);
                accountPreferences.setAlreadyRated(true, true);
                // The event uses category Rating and action OK; the Never button below uses action
                // NEVER, so the two outcomes can be told apart in the analytics data.
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Rating", "OK", "Rating OK clicked", null);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(context.getString(R.string.notification_drink_popup_button_snooze), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Snooze only stores the current time in milliseconds. Unlike OK and Never, it
                // leaves the rated flag unset.
                AccountPreferences.getInstance(context).setRatingDialogShownAt(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_rating_button_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Never writes both the shown-at time and the rated flag, the same flag OK sets.
                // In stored preferences, Never and OK differ only in this timestamp; the analytics
                // action differs too.
                AccountPreferences.getInstance(context).setRatingDialogShownAt(System.currentTimeMillis());
                AccountPreferences.getInstance(context).setAlreadyRated(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Rating", "NEVER", "Rating Never clicked", null);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * Uses the same three-button pattern as getRatingDialog, with its own pair of preferences: a
     * shown-at time and a done flag. It also uses a custom image layout instead of a text message.
     */
    public static Dialog getGooglePlusDialog(final Context context) {
        Dialog dialog;
        // The layout is inflated with no parent, so layout params on its root view are not
        // applied. Its size and placement come from setView in the dialog below.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_plus_now, null);
        ImageView imgPlusNow = (ImageView) view.findViewById(R.id.imgPlusNow);
        // Both sides give a language's display name rendered in the default locale, so they match
        // only when the default language is German. For a device set to German, both return the
        // same name and the German image is used. Every other language gets the English image.
        if (Locale.getDefault().getDisplayLanguage().equals(Locale.GERMAN.getDisplayLanguage())) {
            imgPlusNow.setImageResource(R.drawable.bg_plus_now_de);
        } else {
            imgPlusNow.setImageResource(R.drawable.bg_plus_now_en);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Like the rating OK button, this opens the store for the build flavor and then
                // sets the done flag. The flag is set whether or not the user acts on the store
                // page.
                UIUtils.navigateToStoreByFlavor(context);
                AccountPreferences accountPreferences = AccountPreferences.getInstance(context);
                accountPreferences.setAlreadyGooglePlused(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Google Plus", "OK", "Google Plus OK clicked", null);
                dialog.dismiss();
            }
        });
        builder.setNeutralButton(context.getString(R.string.notification_drink_popup_button_snooze), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Snooze only records the time and leaves the done flag unset. Never, below,
                // writes the same time and also sets the flag.
                AccountPreferences.getInstance(context).setGooglePlusDialogShownAt(System.currentTimeMillis());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_rating_button_never), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(context).setGooglePlusDialogShownAt(System.currentTimeMillis());
                AccountPreferences.getInstance(context).setAlreadyGooglePlused(true, true);
                GoogleAnalyticsUtils.getInstance(context).reportEvent("Google Plus", "NEVER", "Google Plus Never clicked", null);
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        return dialog;
    }

    /**
     * Shows an update information dialog about the day of week reminding times, with a shortcut
     * to configure them.
     */
    public static void showLearnerDayOfWeekRemindingDialog(final Activity activity) {
        // The neutral button starts the reminding-time settings flow from this activity and then
        // dismisses the dialog. OK only dismisses, and so does a back press, since the dialog is
        // cancelable.
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_version_info_dialog_title))
                .setMessage(activity.getString(R.string.update_version_day_of_week_reminding_times_dialog_message))
                .setCancelable(true)
                .setNeutralButton(activity.getString(R.string.update_version_day_of_week_reminding_times_button_configure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UIUtils.startRemindingTimeSettingsFlow(activity);
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(activity.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();
    }

    /**
     * Shows a list built from the feedbackOptions array resource. The row index picks the action
     * in the switch below, so reordering that array changes what each row does.
     */
    public static void showFeedbackDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.dialog_feedback_title)
                .setCancelable(true)
                .setItems(R.array.feedbackOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 opens the store and sets the same rated flag the rating dialog
                        // uses, so that prompt's flag also becomes true. Indexes 1 and 2 open the
                        // two external pages. Any other index does nothing, yet the list dialog
                        // still closes after a pick.
                        switch (which) {
                            case 0:
                                UIUtils.navigateToStoreByFlavor(activity);
                                AccountPreferences.getInstance(activity).setAlreadyRated(true, true);
                                break;
                            case 1:
                                UIUtils.navigateToFacebookFanpage(activity);
                                break;
                            case 2:
                                UIUtils.navigateToGooglePlusPage(activity);
                                break;
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Asks the user to turn on the system master sync switch; only the positive button changes
     * anything. The View listener is called with a null view, so a listener that reads its
     * argument must handle null.
     */
    public static void showMasterSyncDialog(final Context context, final View.OnClickListener onClickListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.diary_sync_warning_master_sync_dialog_title))
                .setMessage(context.getString(R.string.diary_sync_warning_master_sync_dialog_message))
                .setCancelable(true)
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(context.getString(R.string.diary_sync_warning_master_sync_dialog_positive_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Master sync is switched on before the callback runs, so the callback
                        // already sees it enabled. Cancel and a back press leave it unchanged and
                        // skip the callback.
                        SyncHelper.setMasterSync(true);
                        if (onClickListener != null) {
                            onClickListener.onClick(null);
                        }
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * Returns an unshown dialog that plays a bundled sound when shown and can replay it. The
     * dialog is not cancelable, so Yes and No are the only ways out, and both release the
     * MediaPlayer created here.
     */
    public static AlertDialog getNewSoundDialog(final Context context) {

        // Player for the new sound, started when the dialog is shown
        final MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.hydro_coach);
        // Playback goes through the music stream, so the device's media volume, not the ringer or
        // notification volume, sets how loud it is.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        AlertDialog dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.dialog_new_sound_title));
        builder.setMessage(context.getString(R.string.dialog_new_sound_message));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes releases the player and sets the custom-sound preference to false. No
                // releases the player too but leaves that preference as it was.
                mediaPlayer.release();
                AccountPreferences.getInstance(context).setUseCustomSound(false);
                dialog.dismiss();
            }
        });
        // This empty listener only makes the builder create a neutral button. In onShow, the
        // button's View click handler is replaced, which bypasses the dialog's own handler, so
        // pressing Play replays the sound and the dialog stays open.
        builder.setNeutralButton(context.getString(R.string.dialog_new_sound_button_play), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing to do here
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mediaPlayer.release();
                dialog.dismiss();
            }
        });

        dialog = builder.create();

        // getButton returns the button only after the dialog has been shown. That is why the Play
        // handler is attached inside onShow, not right after create().
        dialog.setOnShowListener(new Dialog.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Playback starts and the presented flag is written only when the dialog is shown.
                // Building the dialog without showing it changes neither.
                mediaPlayer.start();
                AccountPreferences.getInstance(context).setNewSoundPresented(true);

                Button play = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calling start on a player that has finished plays the sound again from
                        // the beginning. Pressing Play while the sound is still playing has no
                        // effect.
                        mediaPlayer.start();
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * The price is formatted into the message through getString's format arguments. The dialog
     * cannot be cancelled, so the button is the only way out, and the fragment passed in must not
     * be null when it is pressed.
     */
    public static void showThanksForPurchaseDialogAndRecreate(final Activity activity, String price, final NavigationDrawerFragment fragment) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialog_purchase_title))
                .setMessage(activity.getString(R.string.dialog_purchase_message, price))
                .setCancelable(false)
                .setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The drawer selection is made on the fragment before recreate(), which
                        // then rebuilds the activity through its lifecycle.
                        fragment.selectItem(1, true, false);
                        activity.recreate();
                    }
                })
                .create().show();
    }

    /**
     * Returns an unshown dialog with an HTML-formatted message built from the partner-app update
     * resource. Yes opens settings at the connections preference root, and No only closes.
     */
    public static Dialog getPartnerAppUpdateDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_partner_apps_update, null);

        String message = activity.getString(R.string.dialog_partner_app_update_message);
        // The resource is filled with two arguments. The first lists the two data types joined by
        // a comma, the second the three partner app names, and each list is wrapped in b tags that
        // Html.fromHtml turns into bold.
        message = String.format(message,
                "<b>" + activity.getString(R.string.partner_app_data_type_weight) + ", " + activity.getString(R.string.partner_app_data_type_drinks) + "</b>",
                "<b>" + activity.getString(R.string.partner_app_name_google_fit) + ", " + activity.getString(R.string.partner_app_name_shealth) + ", " + activity.getString(R.string.partner_app_name_fitbit) + "</b>");
        // Html.fromHtml treats a plain newline as whitespace, so each one becomes two br tags. One
        // newline in the resource thus shows as a paragraph break with a blank line. This runs
        // after format, so newlines inside the inserted names would be converted too.
        message = message.replace("\n", "<br><br>");

        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        txtMessage.setText(Html.fromHtml(message));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The settings flow receives the connections preference key, taken from resources,
                // so the screen opens at that section.
                UIUtils.startSettingsFlow(activity, activity.getString(R.string.preference_root_connections_key));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Returns an unshown, non-cancelable dialog. Yes turns on both latest-weight use and the
     * save-weight prompt, then recreates the activity; No turns both off.
     */
    public static Dialog getGoogleFitUpdateDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_google_fit_update, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(view);
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitUseLatestWeight(true);
                AccountPreferences.getInstance(activity).setGoogleFitShowSaveWeightDialog(true);

                // Only a MainActivity is recreated. With any other activity, the preferences still
                // change but the screen is not rebuilt.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).recreate();
                }

                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitUseLatestWeight(false);
                AccountPreferences.getInstance(activity).setGoogleFitShowSaveWeightDialog(false);
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Returns an unshown dialog asking whether a weight read from the partner app should replace
     * the current one and move the daily target from oldDailyTarget's amount to newDailyTarget's.
     * Each button writes today's weight, the account weight and today's target, invalidates
     * today's cached target and reselects drawer item 1 in MainActivity. The buttons differ in
     * which values they write and which preferences they flip.
     */
    public static AlertDialog getGoogleFitWeightChangeDialog(final Activity activity, final int pendingWeight, final DailyTarget oldDailyTarget, final DailyTarget newDailyTarget, final long weightTime, final int unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_google_fit_small);
        String message = activity.getString(R.string.dialog_partner_app_new_data_message);
        // The message gets five values in this order: data type, new weight, app name, old target
        // volume and new target volume. The same unit is used for all of them.
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_google_fit),
                UnitUtils.getLocalizedVolumeString(oldDailyTarget.getTargetAmount(), unit),
                UnitUtils.getLocalizedVolumeString(newDailyTarget.getTargetAmount(), unit)
        );
        builder.setTitle(activity.getString(R.string.partner_app_name_google_fit));
        builder.setMessage(message);
        builder.setCancelable(false);
        // Always does everything Yes does and also turns on use-weight-for-daily-target, so that
        // one flag is the only difference between the two buttons.
        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitUseLatestWeight(true);
                AccountPreferences.getInstance(activity).setGoogleFitUseWeightForDailyTarget(true);
                // After the weight and a true flag come three pairs of source flag and time, in
                // the order the No branch reads them from oldDailyTarget: this app first, then the
                // other two. This call sets the first pair to true and weightTime, and the other
                // two to false and 0.
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, true, weightTime, false, 0, false, 0);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                // Today's cached entry is invalidated after the new target has been saved, so
                // nothing cached for today before the save survives it.
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        // Yes applies the new weight and target but leaves use-weight-for-daily-target as it was.
        // Always and No both set that preference.
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitUseLatestWeight(true);
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, true, weightTime, false, 0, false, 0);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitUseLatestWeight(false);
                AccountPreferences.getInstance(activity).setGoogleFitUseWeightForDailyTarget(false);
                // No puts back the old weight along with all six source values from
                // oldDailyTarget, so the sources recorded before this prompt stay as they were.
                // Only the weight and target writes and the invalidation repeat, now with the old
                // values.
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget.getWeight(), true, oldDailyTarget.getWeightFromGoogleFit(), oldDailyTarget.getGoogleFitWeightTime(), oldDailyTarget.getWeightFromSHealth(), oldDailyTarget.getSHealthWeightTime(), oldDailyTarget.getWeightFromFitbit(), oldDailyTarget.getFitbitWeightTime());
                AccountPreferences.getInstance(activity).setWeight(oldDailyTarget.getWeight(), true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Returns an unshown dialog asking whether a weight entered in the app should be sent to the
     * partner app. The buttons do not do the write themselves. They pass a prefilled Intent to
     * MainActivity.onActivityResult with request code 40: RESULT_OK for Yes and Always,
     * RESULT_CANCELED for No.
     */
    public static AlertDialog getGoogleFitSaveWeightChangeDialog(final Activity activity, final int pendingWeight, final int oldWeight, final long newWeightDay, int unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_google_fit_small);
        String message = activity.getString(R.string.dialog_partner_app_send_data_message);
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_google_fit)
        );
        builder.setTitle(activity.getString(R.string.partner_app_name_google_fit));
        builder.setMessage(message);
        builder.setCancelable(false);

        // One Intent is built here and shared by all three buttons. Its extras hold the new
        // weight, the previous weight and the day of the new weight, and the receiver must read
        // them with these exact key strings.
        final Intent intent = new Intent();
        intent.putExtra("extra_key_daily_target_setup_weight", pendingWeight);
        intent.putExtra("extra_key_daily_target_setup_old_weight", oldWeight);
        intent.putExtra("extra_key_daily_target_setup_weight_day", newWeightDay);

        // Always also turns on auto-save; Yes leaves that setting alone. Both keep the save prompt
        // enabled.
        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitShowSaveWeightDialog(true);
                AccountPreferences.getInstance(activity).setGoogleFitAutoSaveWeight(true);
                // Outside MainActivity, no result is delivered, so only the preference changes
                // take effect.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(40, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setGoogleFitShowSaveWeightDialog(true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(40, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No turns off both the prompt and auto-save. It still calls onActivityResult,
                // with RESULT_CANCELED and the same extras, so the receiver learns of the refusal.
                AccountPreferences.getInstance(activity).setGoogleFitShowSaveWeightDialog(false);
                AccountPreferences.getInstance(activity).setGoogleFitAutoSaveWeight(false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(40, Activity.RESULT_CANCELED, intent);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Returns an unshown, non-cancelable setup dialog for the partner app. Yes turns on five sync
     * settings, and No turns the partner app off.
     */
    public static AlertDialog getSHealthDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.partner_app_name_shealth));
        builder.setMessage(context.getString(R.string.dialog_shealth_message));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The pending sync count is set to -1 first, before water intakes are enabled in
                // both directions and the save-weight prompt and latest-weight use are turned on.
                AccountPreferences.getInstance(context).setPendingSHealthSyncs(-1);
                AccountPreferences.getInstance(context).setSHealthWriteWaterIntakes(true);
                AccountPreferences.getInstance(context).setSHealthReadWaterIntakes(true);
                AccountPreferences.getInstance(context).setSHealthShowSaveWeightDialog(true);
                AccountPreferences.getInstance(context).setSHealthUseLatestWeight(true);

                // The returned instance is not kept, so the call runs only for what getInstance
                // does on its own once the settings above are stored.
                SHealthUtils.getInstance(context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No only switches off use of the partner app. It does not touch the read, write
                // or weight settings that Yes would have set.
                AccountPreferences.getInstance(context).setUseSHealth(false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        return dialog;
    }

    /**
     * Follows the same steps as getGoogleFitWeightChangeDialog but with this partner app's
     * preferences and icon. Only the source pair passed to updateWeight differs.
     */
    public static AlertDialog getSHealthWeightChangeDialog(final Activity activity, final int pendingWeight, final DailyTarget oldDailyTarget, final DailyTarget newDailyTarget, final long weightTime, final int unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_shealth);
        String message = activity.getString(R.string.dialog_partner_app_new_data_message);
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_shealth),
                UnitUtils.getLocalizedVolumeString(oldDailyTarget.getTargetAmount(), unit),
                UnitUtils.getLocalizedVolumeString(newDailyTarget.getTargetAmount(), unit)
        );
        builder.setTitle(R.string.partner_app_name_shealth);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setSHealthUseLatestWeight(true);
                AccountPreferences.getInstance(activity).setSHealthUseWeightForDailyTarget(true);
                // Here the second source pair is set to true and weightTime, and the first and
                // third are cleared to false and 0, following the argument order the No branch
                // uses.
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, false, 0, true, weightTime, false, 0);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setSHealthUseLatestWeight(true);
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, false, 0, true, weightTime, false, 0);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No restores all six source values from oldDailyTarget, exactly as in the other
                // weight-change dialogs, and saves the old target again.
                AccountPreferences.getInstance(activity).setSHealthUseLatestWeight(false);
                AccountPreferences.getInstance(activity).setSHealthUseWeightForDailyTarget(false);
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget.getWeight(), true, oldDailyTarget.getWeightFromGoogleFit(), oldDailyTarget.getGoogleFitWeightTime(), oldDailyTarget.getWeightFromSHealth(), oldDailyTarget.getSHealthWeightTime(), oldDailyTarget.getWeightFromFitbit(), oldDailyTarget.getFitbitWeightTime());
                AccountPreferences.getInstance(activity).setWeight(oldDailyTarget.getWeight(), true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Mirrors getGoogleFitSaveWeightChangeDialog with request code 41 and this partner app's
     * preferences. The Intent carries the same three extra keys.
     */
    public static AlertDialog getSHealthSaveWeightChangeDialog(final Activity activity, final int pendingWeight, final int oldWeight, final long newWeightDay, int unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_shealth);
        String message = activity.getString(R.string.dialog_partner_app_send_data_message);
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_shealth)
        );
        builder.setTitle(R.string.partner_app_name_shealth);
        builder.setMessage(message);
        builder.setCancelable(false);

        final Intent intent = new Intent();
        intent.putExtra("extra_key_daily_target_setup_weight", pendingWeight);
        intent.putExtra("extra_key_daily_target_setup_old_weight", oldWeight);
        intent.putExtra("extra_key_daily_target_setup_weight_day", newWeightDay);

        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setSHealthShowSaveWeightDialog(true);
                AccountPreferences.getInstance(activity).setSHealthAutoSaveWeight(true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(41, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        // As in the other save dialogs, Yes keeps the prompt enabled but does not change
        // auto-save; only Always turns it on.
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setSHealthShowSaveWeightDialog(true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(41, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setSHealthShowSaveWeightDialog(false);
                AccountPreferences.getInstance(activity).setSHealthAutoSaveWeight(false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(41, Activity.RESULT_CANCELED, intent);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Uses the same update-message resource as getPartnerAppUpdateDialog, but as plain text: no
     * bold tags and no newline conversion, so newlines show as single line breaks. Yes starts the
     * partner's OAuth authorization before dismissing, and No only dismisses.
     */
    public static AlertDialog getFitbitUpdateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.partner_app_name_fitbit));
        String message = activity.getString(R.string.dialog_partner_app_update_message);
        message = String.format(message, activity.getString(R.string.partner_app_data_type_weight), activity.getString(R.string.partner_app_name_fitbit));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FitbitUtils.startOAuth(activity);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Follows the same steps as the other two weight-change dialogs with this partner app's
     * preferences. updateWeight receives the third source pair as true and weightTime, with the
     * first two cleared.
     */
    public static AlertDialog getFitbitWeightChangeDialog(final Activity activity, final int pendingWeight, final DailyTarget oldDailyTarget, final DailyTarget newDailyTarget, final long weightTime, final int unit) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_fitbit);
        String message = activity.getString(R.string.dialog_partner_app_new_data_message);
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_fitbit),
                UnitUtils.getLocalizedVolumeString(oldDailyTarget.getTargetAmount(), unit),
                UnitUtils.getLocalizedVolumeString(newDailyTarget.getTargetAmount(), unit)
        );
        builder.setTitle(R.string.partner_app_name_fitbit);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitUseLatestWeight(true);
                AccountPreferences.getInstance(activity).setFitbitUseWeightForDailyTarget(true);
                // The pair of false, 0, false, 0 clears the first two sources, and the final true
                // and weightTime mark this app as the weight's source.
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, false, 0, false, 0, true, weightTime);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitUseLatestWeight(true);
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), pendingWeight, true, false, 0, false, 0, true, weightTime);
                AccountPreferences.getInstance(activity).setWeight(pendingWeight, true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), newDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitUseLatestWeight(false);
                AccountPreferences.getInstance(activity).setFitbitUseWeightForDailyTarget(false);
                DailyTargetUtils.updateWeight(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget.getWeight(), true, oldDailyTarget.getWeightFromGoogleFit(), oldDailyTarget.getGoogleFitWeightTime(), oldDailyTarget.getWeightFromSHealth(), oldDailyTarget.getSHealthWeightTime(), oldDailyTarget.getWeightFromFitbit(), oldDailyTarget.getFitbitWeightTime());
                AccountPreferences.getInstance(activity).setWeight(oldDailyTarget.getWeight(), true);
                DailyTargetUtils.saveTargetAmount(activity, DiaryDayUtils.getDiaryDayOfNow(activity), oldDailyTarget);
                DailyTargetHolder.getInstance().invalidate(DiaryDayUtils.getDiaryDayOfNow(activity));
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onNavigationDrawerItemSelected(1);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Works like the other save dialogs, with request code 43, but its extras differ. A weight log
     * id replaces the old weight, and a fromSnackbar flag is added so the receiver knows how the
     * prompt was started.
     */
    public static AlertDialog getFitbitSaveWeightChangeDialog(final Activity activity, final int pendingWeight, final String weightLogId, final long newWeightDay, int unit, final boolean fromSnackbar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_fitbit);
        String message = activity.getString(R.string.dialog_partner_app_send_data_message);
        message = String.format(message,
                activity.getString(R.string.partner_app_data_type_weight),
                UnitUtils.getLocalizedWeightString(pendingWeight, unit),
                activity.getString(R.string.partner_app_name_fitbit)
        );
        builder.setTitle(R.string.partner_app_name_fitbit);
        builder.setMessage(message);
        builder.setCancelable(false);

        final Intent intent = new Intent();
        intent.putExtra("extra_key_daily_target_setup_weight", pendingWeight);
        intent.putExtra("extra_key_weight_log_id", weightLogId);
        intent.putExtra("extra_key_daily_target_setup_weight_day", newWeightDay);
        // The fromSnackbar value is only passed through to onActivityResult; the buttons here
        // never read it.
        intent.putExtra("extra_key_weight_from_snackbar", fromSnackbar);

        builder.setNeutralButton(R.string.dialog_button_always, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitShowSaveWeightDialog(true);
                AccountPreferences.getInstance(activity).setFitbitAutoSaveWeight(true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(43, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitShowSaveWeightDialog(true);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(43, Activity.RESULT_OK, intent);
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AccountPreferences.getInstance(activity).setFitbitShowSaveWeightDialog(false);
                AccountPreferences.getInstance(activity).setFitbitAutoSaveWeight(false);
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).onActivityResult(43, Activity.RESULT_CANCELED, intent);
                }
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * The price goes through String.format on the resource text. The dialog is cancelable, and
     * every way of closing it just closes it, with no callback.
     */
    public static void showThanksForPurchaseDialog(final Context context, String price) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_purchase_title))
                .setMessage(String.format(context.getString(R.string.dialog_purchase_message), price))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Reports both ways of closing to one listener. The button passes its own which value, and a
     * cancel passes -1. Since DialogInterface.BUTTON_POSITIVE is also -1, the listener sees which
     * == -1 in both cases.
     */
    public static void showThanksForPurchaseDialog(final Context context, String price, final DialogInterface.OnClickListener onDismissListener) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.dialog_purchase_title))
                .setMessage(String.format(context.getString(R.string.dialog_purchase_message), price))
                .setCancelable(true)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs, so the listener
                        // receives a dialog that is already closing.
                        dialog.dismiss();
                        if (onDismissListener != null) {
                            onDismissListener.onClick(dialog, which);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (onDismissListener != null) {
                            onDismissListener.onClick(dialog, -1);
                        }
                    }
                })
                .create().show();
    }

    /**
     * The dialog is not cancelable, so the user must answer with one of the two buttons. Both call
     * the same listener, which tells them apart by which: BUTTON_POSITIVE for OK, BUTTON_NEGATIVE
     * for Cancel. A listener that ignores which will do the same thing on Cancel as on OK.
     */
    public static void showDeleteDataWarningDialog(final Context context, String selectionMessage, final DialogInterface.OnClickListener onDismissListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_delete_all_data_title)
                .setMessage(selectionMessage)
                .setIcon(R.drawable.ic_warning_orange)
                .setCancelable(false)
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onDismissListener != null) {
                            onDismissListener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel still calls the listener after dismissing, so the caller is
                        // notified of both answers, not only of OK.
                        dialog.dismiss();
                        if (onDismissListener != null) {
                            onDismissListener.onClick(dialog, which);
                        }
                    }
                })
                .create().show();
    }
}
