/*
 * Checks the profile screen that is reached from settings through the reminder type screen's edit
 * button. Gender and birthday dialogs write to the user's stored profile under prf/prof; a change
 * also rewrites today's goal under trgt and leaves RESULT_OK as the activity result, while
 * unchanged input leaves the goal node and RESULT_CANCELED as they were. openProfile() stores an
 * 80 kg weight for today before the screens open, so the goal asserted here is computed from it.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dates.DateKeys;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Drawer -> settings -> reminder type -> edit -> profile: gender and birthday. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
    @Test
    public void genderAndBirthdayAreStoredAndTheGoalIsRecalculated() {
        PrefActivityProfile profile = openProfile();
        click(profile, R.string.pref_key_profile_gender);
        // Position 1 of the gender list stores 2 and shows "Male": the stored code is the list
        // position plus one.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        assertEquals(2L, stored("prf/prof/gndr"));
        assertEquals("Male", summary(profile, R.string.pref_key_profile_gender));

        click(profile, R.string.pref_key_profile_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May, matching the summary "May 17, 1960".
        picker.updateDate(1960, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the birth year under brthY is asserted from what the picker wrote.
        assertEquals(1960L, stored("prf/prof/brthY"));
        assertEquals("May 17, 1960", summary(profile, R.string.pref_key_profile_birthday));
        // Age 66: 25 ml per kg of 80 kg, four fifths of it drunk, plus the activity part: 63 fl oz.
        assertEquals(1863132327L, stored("trgt/" + DateKeys.toKey(new DateTime()) + "/sumAmount"));
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
    }

    /** Cancelling the gender dialog or confirming the stored birthday changes nothing. */
    @Test
    public void unchangedProfileInputWritesNothing() {
        SettingsScreens.start();
        // The stored birthday under brthD is the instant of midnight, in the default time zone, of
        // its day, in milliseconds.
        long birthday = new DateTime(1990, 3, 1, 0, 0).getMillis();
        SettingsScreens.storeForUser("prf/prof/brthD", birthday);
        PrefActivityProfile profile = openProfile();
        // The whole trgt node is kept so that equality afterwards shows no goal was recomputed.
        Object goal = stored("trgt");
        click(profile, R.string.pref_key_profile_gender);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(profile, R.string.pref_key_profile_birthday);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(stored("prf/prof/gndr"));
        assertEquals(birthday, stored("prf/prof/brthD"));
        assertEquals(goal, stored("trgt"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
    }

    /** The profile screen of a user with a weight of 80 kg (test data), from the drawer's settings. */
    static PrefActivityProfile openProfile() {
        // start() runs only when the app has not been started yet, so data a test stored after its
        // own start is kept; reopen() then builds the settings screen over it.
        if (!SettingsScreens.started()) {
            SettingsScreens.start();
        }
        // Today's weight, 80000 grams, is stored under the day's key before the screens open.
        SettingsScreens.storeForUser("wgt/" + DateKeys.toKey(new DateTime()), java.util.Collections.singletonMap("gram", 80000));
        click(SettingsScreens.reopen(), R.string.key_pref_root_remindertype);
        ReminderTypeActivity reminderType = Robolectric.buildActivity(ReminderTypeActivity.class,
                nextStarted(ReminderTypeActivity.class)).setup().get();
        idle();
        // The edit button starts PrefActivityProfile; nextStarted() returns that intent, and the
        // activity is built from it.
        reminderType.findViewById(R.id.app_settings_reminder_interval_edit).performClick();
        PrefActivityProfile profile = Robolectric.buildActivity(PrefActivityProfile.class,
                nextStarted(PrefActivityProfile.class)).setup().get();
        idle();
        return profile;
    }

    static String summary(PrefActivityProfile profile, int keyRes) {
        return SettingsScreens.row(profile, keyRes).getSummary().toString();
    }
}
