package com.zalrano.hydrocoach.settings;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The settings area's test steps: settings opened from the drawer, rows, the user's stored nodes. */
final class SettingsScreens {
    private SettingsScreens() {
    }

    private static MainActivity main;
    private static ActivityController<SettingsActivity> shown;

    /** A new user through the app's start, then the drawer's settings item. */
    static SettingsActivity openFromDrawer() {
        start();
        return reopen();
    }

    /** Whether this test started the app already. */
    static boolean started() {
        return main != null && main.getApplication() == app();
    }

    static MainActivity start() {
        main = startWithIntroAndGoalDone();
        return main;
    }

    /** The drawer's settings item (again), on the main screen of the last start. */
    static SettingsActivity reopen() {
        main.drawer.setSelection(50, true);
        idle();
        // the main screen goes to the background, as on a device
        if (AppTestSupport.mainController.get() == main) {
            AppTestSupport.mainController.pause().stop();
        }
        shown = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup();
        idle();
        return shown.get();
    }

    /** The settings screen the last reopen showed, as it is now (a theme change recreates it). */
    static SettingsActivity current() {
        return shown.get();
    }

    static PreferenceFragmentCompat page(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getCurrentPage();
    }

    static Preference row(SettingsActivity settings, int keyRes) {
        return page(settings).findPreference(settings.getString(keyRes));
    }

    /** Clicks a row of the shown page as the user does and lets the app work. */
    static void click(SettingsActivity settings, int keyRes) {
        row(settings, keyRes).performClick();
        idle();
    }

    /** Writes a value under users/<uid>/<path>, as test data. */
    static void storeForUser(String path, Object value) {
        user().child(path).setValue(value);
        idle();
    }

    static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The value stored under users/<uid>/<path>. */
    static Object stored(String path) {
        return AppTestSupport.read(user().child(path));
    }
}
