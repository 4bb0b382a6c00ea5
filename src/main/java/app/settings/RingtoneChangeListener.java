/*
 * Handles two events from the sound and notification settings screen: the return from an activity
 * launched for the notifications checkbox, and the pick of a new ringtone. Both reach the screen
 * through the fragment held in the final field, reading its context or activity and its
 * preferences only when the event arrives, so the listener must be built with the fragment it
 * serves.
 */
package app.settings;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.preference.Preference;

import app.notifications.NotificationsEnabledChecker;
import app.prefs.AppPreferences;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseCheckBoxPreference;

import androidx.activity.result.ActivityResultCallback;
import com.google.firebase.database.DatabaseReference;

/**
 * Serves two roles. onActivityResult handles the result for the notifications checkbox, and
 * onPreferenceChange reacts to
 * a ringtone choice.
 */
public final class RingtoneChangeListener implements Preference.OnPreferenceChangeListener, ActivityResultCallback {

    public final SoundAndNotificationPrefFragment fragment;

    public RingtoneChangeListener(SoundAndNotificationPrefFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(Object obj) {
        Context context = fragment.getContext();
        // A detached fragment has no context, so the result is dropped rather than checked against
        // a null context.
        if (context == null) return;
        NotificationsEnabledChecker checker = new NotificationsEnabledChecker(context);
        // The checkbox is only ever switched on here: when notifications are still disabled
        // nothing is written, and the stored value keeps whatever it had.
        if (checker.areEnabled()) {
            Preference notifications = fragment.findPreference(fragment.getString(R.string.key_pref_sound_notifications));
            if (notifications instanceof FirebaseCheckBoxPreference) {
                // The new value goes through the checkbox's sync reference rather than the
                // preference itself; a checkbox without that reference is left unchanged.
                DatabaseReference syncHelper = ((FirebaseCheckBoxPreference) notifications).syncHelper;
                if (syncHelper != null)
                    syncHelper.setValue(Boolean.TRUE);
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        SoundAndNotificationPrefFragment fragment = this.fragment;
        final String uri = (String) obj;
        // The new value arrives as the ringtone URI string. When no Ringtone can be built for it,
        // nothing is stored, the summary keeps its old text and no sound plays.
        Ringtone ringtone = RingtoneManager.getRingtone(fragment.getActivity(), Uri.parse(uri));
        if (ringtone != null) {
            AppPreferences appPreferences = AppPreferences.getInstance(fragment.getActivity());
            // The in-memory field and the "RingTonePath" entry in shared preferences are set to
            // the same URI so the two copies agree.
            appPreferences.ringtonePath = uri;
            appPreferences.sharedPreferences.edit().putString("RingTonePath", uri).apply();
            fragment.updateRingtoneSummary(preference, uri);
            // Playing the chosen ringtone right after saving gives an audible preview of the pick.
            ringtone.play();
        }
        // Returning false stops the Preference from persisting the value itself; the path is
        // already stored through AppPreferences above.
        return false;
    }
}
