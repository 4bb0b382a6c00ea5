/*
 * Drives the sound and notification page of settings through the helpers in SettingsScreens. Each
 * test opens settings from the drawer, clicks the page's root row, then clicks rows or answers
 * dialogs and reads back what landed under the user's prf/noti node. Dialogs are reached through
 * Robolectric's ShadowDialog, which hands back the latest dialog shown, so each one is answered
 * right after the click that opens it. Whole numbers come back from the database as Long, so
 * expected values are written as 3L or 1200000L.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.openFromDrawer;
import static com.zalrano.hydrocoach.settings.SettingsScreens.row;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.CheckBoxPreference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.AppPreferences;
import preferenceui.SoundPreferences;

/** Drawer -> settings -> Sound and notifications: the reminder's switches, LED colour and numbers. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {
    @Test
    public void reminderSoundAndNotificationSettingsAreStored() {
        SettingsActivity settings = openFromDrawer();
        // The rows below are looked up on whatever page is currently shown, so the sound page has
        // to be opened first.
        click(settings, R.string.key_pref_root_sound);
        click(settings, R.string.broadcast_vibrate_id);
        click(settings, R.string.broadcast_quiethours_enabled_id);
        // One click each flips its checkbox, so vibrate is stored as false and the quiet-hours
        // switch lands under mute as true.
        assertEquals(false, stored("prf/noti/doVibrate"));
        assertEquals(true, stored("prf/noti/mute"));
        assertFalse(((CheckBoxPreference) row(settings, R.string.broadcast_vibrate_id)).isChecked());

        click(settings, R.string.broadcast_reminder_led_color_id);
        // Item index 3 of the colour list is picked; the assertions below show it stored as the
        // index 3 and shown as the summary Orange.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(3);
        idle();
        assertEquals(3L, stored("prf/noti/led"));
        assertEquals("Orange", summary(settings, R.string.broadcast_reminder_led_color_id));

        pick(settings, R.string.enhance_advanced_reminder_notification_repeat_count_id, 3);
        pick(settings, R.string.enhance_advanced_reminder_notification_resend_delay_id, 20);
        assertEquals(3L, stored("prf/noti/reminderRepeatCount"));
        // The delay picker shows minutes but stores milliseconds: 20 × 60 × 1000 = 1200000.
        assertEquals(1200000L, stored("prf/noti/remindDelay"));
        assertEquals("3 - times the reminder is repeated", summary(settings, R.string.enhance_advanced_reminder_notification_repeat_count_id));
        assertEquals("20 - minutes until a reminder is sent again", summary(settings, R.string.enhance_advanced_reminder_notification_resend_delay_id));

        click(settings, R.string.broadcast_use_customsound_id);
        // The custom-sound switch is checked through AppPreferences rather than the database node
        // the other rows write to.
        assertTrue(AppPreferences.getInstance(settings).isUseCustomSound());
    }

    /** Reminders off, then on while the app may not notify: the permission screen opens. */
    @Test
    public void remindersBackOnAskForTheNotificationPermission() {
        SettingsActivity settings = openFromDrawer();
        // Notifications are turned off on the shadowed NotificationManager before any click, so
        // turning reminders back on finds the app unable to notify.
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        click(settings, R.string.key_pref_root_sound);
        click(settings, R.string.broadcast_reminder_enabled_id);
        assertEquals(false, stored("prf/noti/use"));
        click(settings, R.string.broadcast_reminder_enabled_id);
        assertEquals(true, stored("prf/noti/use"));
        nextStarted(ReminderPermissionActivity.class);
    }

    /** Cancel in the LED dialog and in a number picker stores nothing. */
    @Test
    public void cancelledDialogsStoreNothing() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_sound);
        click(settings, R.string.broadcast_reminder_led_color_id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(settings, R.string.enhance_advanced_reminder_notification_repeat_count_id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Both dialogs were dismissed with their negative button and the whole prf/noti node is
        // still absent, so neither a colour nor a count was written.
        assertNull(stored("prf/noti"));
    }

    /**
     * Reads a row's summary as text; a row without a summary makes this throw a
     * NullPointerException.
     */
    private static String summary(SettingsActivity settings, int keyRes) {
        return row(settings, keyRes).getSummary().toString();
    }

    /** Opens a number row's picker, turns it to the number and confirms. */
    private static void pick(SettingsActivity settings, int keyRes, int number) {
        click(settings, keyRes);
        // The picker dialog is a fragment tagged number_picker_ plus the row's key string; its
        // picker field is set directly and the positive button confirms the value.
        SoundPreferences picker = (SoundPreferences) settings.getSupportFragmentManager()
                .findFragmentByTag("number_picker_" + settings.getString(keyRes));
        picker.picker.setValue(number);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
