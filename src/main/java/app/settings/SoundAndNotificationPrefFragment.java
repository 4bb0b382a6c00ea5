/*
 * Sound and notification settings screen on PreferenceListFragment. It fills the reminder-tone
 * list from the device's notification sounds and keeps the custom-sound flag and ringtone path in
 * AppPreferences. It also shows LED color, repeat count and resend delay summaries taken from the
 * tracker's notification config. Clicks are routed by comparing the key with string resources, and
 * some open an LED color dialog, the reminder permission screen or the system channel settings.
 * When a data change arrives for the noti key, setEventListener starts UpdatePeripheryService and
 * tells the host.
 */
package app.settings;

import app.notifications.NotificationsEnabledChecker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.intake.tasks.DialogClickListener;
import app.intake.tasks.DialogDismissListener;
import app.reminder.ReminderUtils;
import app.runtime.AppConfig;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderConfig;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;
import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseNumberPickerPreference;
import androidx.appcompat.app.AlertDialog;
import P5.c_2;
import app.util.AmountComparator;
import app.prefs.AppPreferences;
import preferenceui.SoundPreferences;

import java.util.ArrayList;
import java.util.List;

public class SoundAndNotificationPrefFragment extends PreferenceListFragment
{
    /**
     * Registered in the constructor because the Activity Result API requires registration before
     * the fragment is created. Results go to a RingtoneChangeListener.
     */
    public final ActivityResultLauncher reminderPermissionLauncher;
    
    public SoundAndNotificationPrefFragment() {
        super();
        this.reminderPermissionLauncher = this.registerForActivityResult(
           new ActivityResultContracts.StartActivityForResult(),
           new RingtoneChangeListener(this)
        );
    }

    @Override
    public final String getFragmentTag() {
        return "PrefFragmentRoot";
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // Other preference types fall through to the library's default dialog handling.
        if(preference instanceof FirebaseNumberPickerPreference){
            FirebaseNumberPickerPreference pickerPreference = (FirebaseNumberPickerPreference) preference;
            FragmentManager fragmentManager = this.getFragmentManager();
            // The preference's dialogTag doubles as the fragment tag, and the lookup below uses it
            // to detect a dialog that is already open.
            String key = pickerPreference.dialogTag;
            // Show the picker dialog only once
            if(fragmentManager.findFragmentByTag(key) == null){
                String prefKey = pickerPreference.getKey();
                // SoundPreferences gets the preference key in its arguments and this fragment as
                // its target fragment.
                SoundPreferences f = new SoundPreferences();
                Bundle b = new Bundle(1);
                b.putString("key", prefKey);
                f.setArguments(b);
                f.setTargetFragment(this, 0);
                f.show(fragmentManager, key);
            }
        }else{
            super.onDisplayPreferenceDialog(preference);
        }
    }

    @Override
    public final int getPreferenceXmlResId() {
        return R.xml.pref_sound_and_notification;
    }

    @Override
    public final List getExtraPreferences() {
        // Null means nothing is appended to the XML screen.
        return null;
    }

    @Override
    public final void onPreferenceAttached(Preference preference, String key) {
        boolean proceed = true;
        // Only the reminder-tone preference is prepared here, and the cast further down requires
        // it to be a ListPreference.
        if(key.equals(this.getString(R.string.broadcast_remindertone_id))){
            // When no path is stored yet, the default notification sound URI is saved both to the
            // cached field and under RingTonePath, so setValue below has a value to select.
            if(TextUtils.isEmpty(AppPreferences.getInstance(this.getActivity()).getRingtonePath())){
                Uri ringTone = RingtoneManager.getDefaultUri(2);
                if(ringTone != null && (!TextUtils.isEmpty(ringTone.toString()))){
                    AppPreferences appPreferences = AppPreferences.getInstance(this.getActivity());
                    String ringTonePath = appPreferences.ringtonePath = ringTone.toString();
                    appPreferences.sharedPreferences.edit().putString("RingTonePath", ringTonePath).apply();
                }
            }
            Cursor cursor = null;
            ArrayList titles = new ArrayList();
            ArrayList uris = new ArrayList();
            // Type 2 is RingtoneManager.TYPE_NOTIFICATION, so only notification sounds are listed.
            RingtoneManager mngr = new RingtoneManager(preference.getContext());
            mngr.setType(2);
            // If the cursor cannot be opened it stays null, which ends in the no-ringtones toast.
            try {
                cursor = mngr.getCursor();
            } catch(Exception e) {
            }

            if(cursor != null) {
                try {
                    // Offer each notification sound title only once
                    while(cursor.moveToNext()) {
                        // Column 1 holds the title, and the URI is taken at the same cursor
                        // position, so titles and uris stay index-aligned as entries and
                        // entryValues. If two sounds share a title, only the first one's URI is
                        // kept.
                        String title = cursor.getString(1);
                        if (!titles.contains(title)) {
                            titles.add(title);
                            uris.add(mngr.getRingtoneUri(cursor.getPosition()).toString());
                        }
                    }
                } catch(Exception e) {
                } finally {
                    // Closed in finally even when reading a row throws.
                    cursor.close();
                }
            }

            if(titles.size() <= 0) {
                proceed = false;
            }

            // With nothing to offer, the list keeps its XML entries and no ringtone listener is
            // set.
            if(!proceed) {
                Toast.makeText(this.getContext(), R.string.no_ringtones_available, 1).show();
            } else if(uris.size() <= 0) {
                Toast.makeText(this.getContext(), R.string.no_ringtones_available, 1).show();
            } else {
                ListPreference listPref = (ListPreference)preference;
                listPref.setEntries((CharSequence[]) titles.toArray(new CharSequence[0]));
                listPref.setEntryValues((CharSequence[]) uris.toArray(new CharSequence[0]));
                listPref.setValue(AppPreferences.getInstance(this.getActivity()).getRingtonePath());
                // This runs from onPreferenceAttached, before bindPreference wires its own change
                // listener, which it does only for Cleanable, checkbox and switch types.
                preference.setOnPreferenceChangeListener(new RingtoneChangeListener(this));
            }
        }

    }

    @Override
    public final boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        boolean returnResult = true;
        // Stores the custom-sound flag and refreshes the ringtone summary, which reads that flag.
        // Returning true lets the checkbox take its new state.
        if(key.equals(this.getString(R.string.broadcast_use_customsound_id))) {
            AppPreferences appPreferences = AppPreferences.getInstance(this.getActivity());
            appPreferences.useCustomSound = newValue;
            appPreferences.sharedPreferences.edit().putBoolean("UseCustomSound", newValue).apply();
            Preference ringToneSetting = this.findPreference(this.getString(R.string.broadcast_remindertone_id));
            this.updateRingtoneSummary(ringToneSetting, AppPreferences.getInstance(this.getActivity()).getRingtonePath());
        }else{
            // Any other checkbox key is rejected and keeps its old state.
            returnResult = false;
        }
        return returnResult;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        // True marks the click as handled. Only unlisted keys, and the channel key below API 26,
        // return false.
        boolean blockActions = true;
        // The three vibrate keys count as handled with no action.
        if(!(key.equals(this.getString(R.string.broadcast_vibrate_id)) || (key.equals(this.getString(R.string.broadcast_vibrate_long_id))) || (key.equals(this.getString(R.string.broadcast_vibrate_short_id))))) {
            if(key.equals(this.getString(R.string.broadcast_reminder_led_color_id))) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this.getActivity());
                String dialogTitle = this.getString(R.string.broadcast_reminder_led_color_title);
                dialog.setTitle(dialogTitle);
                dialog.setCancelable(true);
                // The dialog pre-selects the position from the tracker's notification config, and
                // a choice is delivered to a DialogClickListener built with this fragment.
                dialog.setSingleChoiceItems(this.getResources().getTextArray(R.array.broadcast_reminder_led_colors_entriesvalues), ReminderConfig.getLedColorSelectedPositionSafely(AppConfig.getTracker().getNotification()), new DialogClickListener(this, 2));
                dialog.setNegativeButton(this.getString(R.string.btnCancel), new DialogDismissListener(12));
                dialog.create().show();
            }else if(key.equals(this.getString(R.string.broadcast_reminder_enabled_id))) {
                // Enabling reminders without notification permission asks for it first
                Context context = preference.getContext();
                // The permission screen opens only when the box reads unchecked and notifications
                // are off for the app. Its result arrives at the launcher's callback.
                if(!((CheckBoxPreference)preference).isChecked() && !new NotificationsEnabledChecker(context).isEnabled()) {
                    Intent intent = ReminderPermissionActivity.createIntent(context, 25);
                    this.reminderPermissionLauncher.launch(intent);
                }
            }else if(!key.equals(this.getString(R.string.preference_fragment_reset_reminder_id)) && (!key.equals(this.getString(R.string.broadcast_use_customsound_id)))) {
                if(key.equals(this.getString(R.string.broadcast_remindertone_id))) {
                    // Tapping the tone while custom sound is off switches custom sound on,
                    // persists it and syncs the checkbox. When custom sound is already on, the
                    // click just counts as handled.
                    if(!AppPreferences.getInstance(this.getActivity()).isUseCustomSound()) {
                        AppPreferences appPreferences = AppPreferences.getInstance(this.getActivity());
                        appPreferences.useCustomSound = Boolean.TRUE;
                        appPreferences.sharedPreferences.edit().putBoolean("UseCustomSound", true).apply();
                        CheckBoxPreference useCustomSound = (CheckBoxPreference)this.findPreference(this.getString(R.string.broadcast_use_customsound_id));
                        useCustomSound.setSummary(useCustomSound.getContext().getString(R.string.requires_storage_permission));
                        boolean customSoundUsed = AppPreferences.getInstance(this.getActivity()).isUseCustomSound();
                        useCustomSound.setChecked(customSoundUsed);
                        return true;
                    }
                }else if(!key.equals(this.getString(R.string.broadcast_quiethours_enabled_id)) && (!key.equals(this.getString(R.string.broadcast_reminder_blocker_id))) && (!key.equals(this.getString(R.string.enhance_advanced_reminder_notification_repeat_count_id))) && (!key.equals(this.getString(R.string.enhance_advanced_reminder_notification_resend_delay_id)))) {
                    // Notification channels exist only from API 26, so on older devices this key
                    // falls through to false.
                    if(key.equals(this.getString(R.string.enhance_advanced_reminder_notification_channel_id)) && Build.VERSION.SDK_INT >= 26) {
                        ReminderUtils.createNotificationChannel(this.getActivity());
                        Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.CHANNEL_ID", "drink-notification");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", this.getActivity().getPackageName());
                        this.startActivity(intent);
                        return true;
                    }
                    blockActions = false;
                }
            }
        }
        return blockActions;
    }

    @Override
    public final void onPreferenceBound(Preference preference, String key) {
        // Vibrate keys get no summary; the branches below test keys in the same order as
        // onPreferenceClick.
        if(!key.equals(this.getString(R.string.broadcast_vibrate_id)) && (!key.equals(this.getString(R.string.broadcast_vibrate_long_id))) && (!key.equals(this.getString(R.string.broadcast_vibrate_short_id)))) {
            if(key.equals(this.getString(R.string.broadcast_reminder_led_color_id))) {
                // Summaries that read the tracker's config are set only when AppConfig.isReady();
                // otherwise the XML summary stays.
                if(AppConfig.isReady()) {
                    this.updateLedColorSummary(preference, ReminderConfig.getLedColorSelectedPositionSafely(AppConfig.getTracker().getNotification()));
                }
            }else if(key.equals(this.getString(R.string.broadcast_reminder_enabled_id))) {
                Context context = preference.getContext();
                new NotificationsEnabledChecker(context).isEnabled();
            }else if(!key.equals(this.getString(R.string.preference_fragment_reset_reminder_id))) {
                if(key.equals(this.getString(R.string.broadcast_use_customsound_id))) {
                    CheckBoxPreference checkBoxPref = (CheckBoxPreference)preference;
                    checkBoxPref.setSummary(checkBoxPref.getContext().getString(R.string.requires_storage_permission));
                    boolean customSoundUsed = AppPreferences.getInstance(this.getActivity()).isUseCustomSound();
                    checkBoxPref.setChecked(customSoundUsed);
                }else if(key.equals(this.getString(R.string.broadcast_remindertone_id))) {
                    String ringPath = AppPreferences.getInstance(this.getActivity()).getRingtonePath();
                    this.updateRingtoneSummary(preference, ringPath);
                }else if(!key.equals(this.getString(R.string.broadcast_quiethours_enabled_id)) && (!key.equals(this.getString(R.string.broadcast_reminder_blocker_id)))) {
                    if(key.equals(this.getString(R.string.enhance_advanced_reminder_notification_repeat_count_id))) {
                        if(AppConfig.isReady()) {
                            int vol = ReminderConfig.getReminderRepeatCountSafely(AppConfig.getTracker().getNotification());
                            // The summary is the count, a dash, then the description, for example
                            // 3 followed by the desc_repeat_count text.
                            preference.setSummary(String.valueOf(vol) + " - " + (this.getString(R.string.desc_repeat_count)));
                        }
                    }else if(key.equals(this.getString(R.string.enhance_advanced_reminder_notification_resend_delay_id)) && (AppConfig.isReady())) {
                        // The delay is in milliseconds and is shown as truncated whole minutes:
                        // 300000 gives 5 and 90000 gives 1.
                        int delayMin = (int)(((float)ReminderConfig.getRemindDelaySafely(AppConfig.getTracker().getNotification())) / 60000f);
                        preference.setSummary(String.valueOf(delayMin) + " - " + (this.getString(R.string.enhance_advanced_reminder_notification_resend_delay_desc)));
                    }
                }
            }
        }
    }

    /**
     * The summary becomes no_sound when custom sound is off, system_default for an empty path or
     * -1, and the ringtone's title otherwise.
     */
    public final void updateRingtoneSummary(Preference preference, String ringToneKey) {
        if(!AppPreferences.getInstance(this.getActivity()).isUseCustomSound()) {
            preference.setSummary(preference.getContext().getString(R.string.no_sound));
            return;
        }

        if(TextUtils.isEmpty(ringToneKey) || (ringToneKey.equals("-1"))) {
            preference.setSummary(this.getString(R.string.system_default));
            return;
        }

        Ringtone ringTone = null;
        try{
            // A URI that cannot be resolved leaves ringTone null, and the summary is then cleared.
            ringTone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(ringToneKey));
        }catch(Exception e) {
        }

        if(ringTone == null) {
            preference.setSummary(null);
        }else {
            String title = null;
            try {
                // If getTitle fails the summary is null, but the value is still selected below.
                title = ringTone.getTitle(preference.getContext());
            }catch(Exception e) {
            }
            preference.setSummary(title);
        }

        // The list value is updated only when the URI resolved to a ringtone.
        if(ringTone != null) {
            ((ListPreference)preference).setValue(ringToneKey);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

    /**
     * An index outside the LED colors array, such as -1, throws, and the summary falls back to the
     * default color description.
     */
    public final void updateLedColorSummary(Preference preference, int selectedColorPosition) {
        String desc;
        try {
            desc = this.getResources().getTextArray(R.array.broadcast_reminder_led_colors_entriesvalues)[selectedColorPosition].toString();
        }catch(Exception ex) {
            desc = this.getString(R.string.broadcast_led_default_color_desc);
        }
        preference.setSummary(desc);
    }

    @Override
    public final void setEventListener(c_2 dataChange) {
        // Only a change whose key equals noti triggers work; other keys are ignored.
        String configKey = dataChange.b.getKey();
        if(AmountComparator.areEqual(configKey, "noti")){
            Bundle args = new Bundle();
            args.putBoolean("UPDATE_PERMA_NOTIFICATION", true);
            args.putBoolean("UPDATE_ALL_WIDGETS", true);
            Context activity = this.getActivity();
            // The service is started through the application context with flags to refresh the
            // permanent notification and all widgets, and the host is told afterwards.
            activity.getApplicationContext().startService(UpdatePeripheryService.getStartIntent(activity, args));
            hostActivity.notifySettingsChanged();
        }
    }
    
    @Override
    public final String getKey() {
        return "PrefFragmentSoundAndNotification";
    }
    
    @Override
    public final String getTitle() {
        return this.getString(R.string.broadcast_settings);
    }
}
