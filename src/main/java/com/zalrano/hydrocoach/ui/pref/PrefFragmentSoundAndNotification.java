/*
 * Builds the sound and notification settings screen from an XML preference resource and keeps each
 * preference's summary in step with stored values. The base class drives it through
 * onPreferenceRegistered, onPreferenceBound, onPreferenceClicked and the change callbacks, and
 * each of these dispatches by comparing the key with string resources. The custom sound flag and
 * ringtone path live in AppSettings, while LED colour, repeat count and delay are read from the
 * user preferences held by AchievementRepository. A chosen LED colour is written to the database
 * notification reference, and a snapshot whose key matches "noti" forces a reminder update and a
 * host refresh.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.data.local.AchievementRepository;
import com.zalrano.hydrocoach.data.local.AppSettings;
import com.zalrano.hydrocoach.data.DatabaseRefs;
import com.zalrano.hydrocoach.pro.R;
import com.zalrano.hydrocoach.share.data.model.PrefValues;
import com.zalrano.hydrocoach.share.utils.KeyMatcher;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.util.LoadingDialog;
import com.zalrano.hydrocoach.util.NotificationChannels;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class PrefFragmentSoundAndNotification extends BasePrefPreferenceFragment {

    /**
     * Stores subKey and isHighlight as fragment arguments through the base class; both may be
     * null, which is what newDefaultInstance passes.
     */
    public static Fragment newInstance(String subKey, Boolean isHighlight) {
        BasePrefPreferenceFragment fragment = new PrefFragmentSoundAndNotification();
        fragment.setSubKeyArguments(subKey, isHighlight);
        return fragment;
    }

    public static Fragment newDefaultInstance() {
        return newInstance(null, null);
    }

    private void registerPreference(Preference pref) {

    }

    /**
     * Looks the colour name up by index in led_color_array; an index outside the array, such as -1
     * or one past the end, throws, and the catch falls back to the blue colour label.
     */
    private void updateLedColorSummary(Preference pref, int colorPos) {
        String objStr;
        try {
            objStr = getResources().getTextArray(R.array.led_color_array)[colorPos].toString();
        } catch (Exception ex) {
            objStr = getString(R.string.color_blue);
        }

        pref.setSummary(objStr);
    }

    /**
     * The checked state is read from AppSettings rather than from the preference's own stored
     * value, so the box follows the flag even after the ringtone click turns it on.
     */
    private void updateCustomSoundSummary(CheckBoxPreference pref) {
        pref.setSummary(TextFormatter.format(getString(R.string.preference_notification_custom_sound_summary)));
        pref.setChecked(AppSettings.getInstance(getActivity()).isCustomSoundEnabled());
    }

    private void setupTipsPref(Preference tipsPref) {

    }

    private void setupVibratePref(Preference pref) {

    }

    private void setupActionsPref(Preference pref) {

    }

    private void setupStatusInfoPref(Preference pref) {

    }

    private void setupMuteReminderPref(Preference pref) {

    }

    private void setupPopupPref(Preference pref) {

    }

    /**
     * For a repeat count of 3 the summary reads "3 - " followed by the summary string.
     */
    private void updateSnoozeRepeatSummary(Preference repeatCountPref, int repeatCount) {
        repeatCountPref.setSummary(String.valueOf(repeatCount) + " - " + getString(R.string.preference_notification_popup_snooze_repeat_count_summary));
    }

    private void updateDelaySummary(Preference pref, int delay) {
        // The delay is in milliseconds, and the cast truncates toward zero: 90000 shows as 1 and
        // anything below 60000 shows as 0.
        int delayInMin = (int) (delay / 60000F);
        pref.setSummary(String.valueOf(delayInMin) + " - " + getString(R.string.preference_notification_popup_delay_time_summary));
    }

    /**
     * When custom sound is off, the summary is the app name whatever uriStr holds; only with
     * custom sound on is the path resolved to a title.
     */
    private void updateRingtoneSummary(Preference pref, String uriStr) {
        if (!AppSettings.getInstance(getActivity()).isCustomSoundEnabled()) {
            pref.setSummary(R.string.app_name);
        } else {
            // an empty path or "-1" stands for a silent ringtone
            if (TextUtils.isEmpty(uriStr) || uriStr.equals("-1")) {
                pref.setSummary(getString(R.string.ringtone_silent));
            } else {
                // tone stays null if getRingtone throws or returns nothing, and the summary is
                // then cleared.
                Ringtone tone = null;
                try {
                    tone = RingtoneManager.getRingtone(pref.getContext(), Uri.parse(uriStr));
                } catch (Exception ex) {
                }

                if (tone == null) {
                    pref.setSummary(null);
                } else {
                    // Any exception from getTitle also leaves the summary cleared instead of
                    // propagating.
                    try {
                        pref.setSummary(tone.getTitle(pref.getContext()));
                    } catch (Exception ex) {
                        pref.setSummary(null);
                    }
                }

                // Only a URI that resolved to a ringtone becomes the preference's default value,
                // so an unresolvable path never replaces it.
                if (tone != null) {
                    pref.setDefaultValue(uriStr);
                }
            }
        }
    }

    @Override
    protected boolean onRingtoneChanged(String prefKey, RingtonePreference pref, String strVal) {
        // Returns true only for the ringtone path key and false for every other key; AppSettings
        // is notified before the summary is recomputed.
        if (prefKey.equals(getString(R.string.ring_tone_path_pref_key))) {
            AppSettings.getInstance(getActivity()).notifyRingtoneChanged();
            updateRingtoneSummary(pref, strVal);
            return true;
        }

        return false;
    }

    @Override
    protected boolean onCheckBoxChanged(String prefKey, CheckBoxPreference pref, boolean isChecked) {
        if (prefKey.equals(getString(R.string.use_custom_sound_pref_key))) {
            // The flag must be stored before updateRingtoneSummary runs, because that method reads
            // it back from AppSettings; in the reverse order the summary would show the previous
            // state.
            AppSettings.getInstance(getActivity()).setCustomSoundEnabled(isChecked);
            updateRingtoneSummary(findPreference(getString(R.string.ring_tone_path_pref_key)),
                    AppSettings.getInstance(getActivity()).getRingtonePath());
            return true;
        }

        return false;
    }

    @Override
    protected void onPreferenceRegistered(String key, Preference pref) {
        // With no saved ringtone path, the system default notification sound URI is stored, so a
        // summary computed from the path names that sound rather than showing silent.
        if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            if (TextUtils.isEmpty(AppSettings.getInstance(getActivity()).getRingtonePath())) {
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // The path is left empty when the platform returns no default URI or an empty one.
                if (defaultUri != null && !TextUtils.isEmpty(defaultUri.toString())) {
                    AppSettings.getInstance(getActivity()).setRingtonePath(defaultUri.toString());
                }
            }
        }
    }

    @Override
    public void onPreferenceBound(String key, Preference pref) {
        if (key.equals(getString(R.string.use_reminder_pref_key))) {
            registerPreference(pref);
        } else if (key.equals(getString(R.string.show_tips_pref_key))) {
            setupTipsPref(pref);
        } else if (key.equals(getString(R.string.show_actions_pref_key))) {
            setupActionsPref(pref);
        } else if (key.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            // The LED colour, repeat count and delay summaries are set only once the repository
            // has loaded; until then the summary is whatever the XML declares.
            if (AchievementRepository.isLoaded()) {
                int colorPos = PrefValues.getLedColorSelectedPositionSafely(AchievementRepository.getInstance().getUserPreferences());
                updateLedColorSummary(pref, colorPos);
            }
        } else if (key.equals(getString(R.string.show_status_info_pref_key))) {
            setupStatusInfoPref(pref);
        } else if (key.equals(getString(R.string.mute_reminder_pref_key))) {
            setupMuteReminderPref(pref);
        } else if (key.equals(getString(R.string.use_custom_sound_pref_key))) {
            // The use_custom_sound key must map to a CheckBoxPreference in the XML, otherwise this
            // cast throws ClassCastException.
            updateCustomSoundSummary((CheckBoxPreference) pref);
        } else if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            updateRingtoneSummary(pref, AppSettings.getInstance(getActivity()).getRingtonePath());
        } else if (key.equals(getString(R.string.do_vibrate_pref_key))) {
            setupVibratePref(pref);
        } else if (key.equals(getString(R.string.show_popup_pref_key))) {
            setupPopupPref(pref);
        } else if (key.equals(getString(R.string.remind_repeat_count_pref_key))) {
            if (AchievementRepository.isLoaded()) {
                int repeatCount = PrefValues.getReminderRepeatCountSafely(AchievementRepository.getInstance().getUserPreferences());
                updateSnoozeRepeatSummary(pref, repeatCount);
            }
        } else if (key.equals(getString(R.string.remind_delay_pref_key))) {
            if (AchievementRepository.isLoaded()) {
                int delay = PrefValues.getRemindDelaySafely(AchievementRepository.getInstance().getUserPreferences());
                updateDelaySummary(pref, delay);
            }
        }
    }

    @Override
    public boolean onPreferenceClicked(String key, Preference pref) {
        // Returns true for each listed key, including those that take no action here, and false
        // for unknown keys and for manage_notifications below Android O.
        if (key.equals(getString(R.string.use_reminder_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_tips_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_actions_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            // The single-choice dialog preselects the stored LED index and closes as soon as an
            // item is picked; Cancel just dismisses it.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.preference_notification_led_color_title))
                    .setCancelable(true)
                    .setSingleChoiceItems(getResources().getTextArray(R.array.led_color_array),
                            PrefValues.getLedColorSelectedPositionSafely(AchievementRepository.getInstance().getUserPreferences()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The picked index is saved under the "led" child of the
                                    // notification reference, and the summary is updated at once
                                    // without waiting for the database.
                                    DatabaseRefs.getNotificationRef().child("led").setValue(which);
                                    updateLedColorSummary(findPreference(getString(R.string.led_color_selected_pos_pref_key)), which);
                                    dialog.dismiss();
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.dialog_button_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    )
                    .create()
                    .show();

            return true;
        } else if (key.equals(getString(R.string.show_status_info_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.mute_reminder_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.use_custom_sound_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
            // Picking a ringtone first turns custom sound on so the chosen tone takes effect, then
            // refreshes the checkbox, whose checked state comes from AppSettings.
            if (!AppSettings.getInstance(getActivity()).isCustomSoundEnabled()) {
                AppSettings.getInstance(getActivity()).setCustomSoundEnabled(true);
                updateCustomSoundSummary((CheckBoxPreference) findPreference(getString(R.string.use_custom_sound_pref_key)));
            }
            return true;
        } else if (key.equals(getString(R.string.do_vibrate_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.show_popup_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.remind_repeat_count_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.remind_delay_pref_key))) {
            return true;
        } else if (key.equals(getString(R.string.manage_notifications_pref_key)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are created before the intent is sent, so the settings page opened for the
            // drink-notification channel id has a channel to show.
            NotificationChannels.createChannels(getActivity());
            Intent intent = new Intent(android.provider.Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(android.provider.Settings.EXTRA_CHANNEL_ID, "drink-notification");
            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
            return true;
        }

        return false;
    }

    @Override
    public int getPreferenceResId() {
        return R.xml.pref_sound_and_notification;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        // No preferences are added beyond those in the XML resource.
        return null;
    }

    @Override
    public String getFragmentTag() {
        return "PrefFragmentSoundAndNotification";
    }

    @Override
    public String getToolbarTitle() {
        return getString(R.string.preference_root_sound_notification_title);
    }

    /**
     * This tag and getFragmentTag place this screen directly under the root settings screen for
     * navigation.
     */
    @Override
    public String getParentFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public void onSnapshotReceived(DataSnapshot snapshot) {
        // Null snapshots and snapshots with other keys are ignored; a match shows a loading dialog
        // that forces a reminder update, then asks the host to refresh.
        if (snapshot != null && KeyMatcher.matches(snapshot.getKey(), "noti")) {
            new LoadingDialog.Builder()
                    .setUpdateReminders(true)
                    .setForceUpdate(true)
                    .build()
                    .show(getActivity());
            host.refresh();
        }
    }

    @Override
    public void handleIntent(Intent intent) {

    }
}
