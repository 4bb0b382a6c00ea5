/*
 * Checks the dialog that asks for the minutes between interval reminders. openIntervalDialog()
 * starts the app, opens the reminder type screen from the settings root, selects the interval type
 * and opens its minutes row; the typed value is stored in milliseconds under
 * prf/rmdr/intervalMillis, whether taken by the OK button or by the keyboard's Done action, and an
 * out-of-range value is refused.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Drawer -> settings -> reminder type: interval reminders and their minutes. */
@RunWith(RobolectricTestRunner.class)
public class ReminderIntervalTest {
    /** Settings -> reminder type -> interval -> its minutes: the dialog that asks for them. */
    private static AlertDialog openIntervalDialog() {
        SettingsScreens.start();
        click(SettingsScreens.reopen(), R.string.key_pref_root_remindertype);
        ReminderTypeActivity reminderType = Robolectric.buildActivity(ReminderTypeActivity.class,
                nextStarted(ReminderTypeActivity.class)).setup().get();
        idle();
        // The interval type is selected first, then its minutes row is clicked, each step followed
        // by idle().
        reminderType.findViewById(R.id.app_settings_reminder_type_interval).performClick();
        idle();
        reminderType.findViewById(R.id.app_settings_reminder_type_interval_minutes).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theTypedIntervalIsStoredAndAnOutOfRangeOneIsRefused() {
        AlertDialog dialog = openIntervalDialog();
        EditText minutes = dialog.findViewById(R.id.value);

        // 0 minutes is refused: the dialog stays up after OK and nothing is stored.
        minutes.setText("0");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertNull(stored("prf/rmdr/intervalMillis"));

        minutes.setText("45");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 45 minutes are stored as 45 × 60000 = 2,700,000 milliseconds, a Long.
        assertEquals(45 * 60000L, stored("prf/rmdr/intervalMillis"));
    }

    /** Done on the keyboard takes the typed minutes as OK does. */
    @Test
    public void doneOnTheKeyboardStoresTheTypedInterval() {
        EditText minutes = openIntervalDialog().findViewById(R.id.value);
        minutes.setText("45");
        // onEditorAction() with IME_ACTION_DONE stands for pressing Done on the keyboard, without
        // touching the OK button.
        minutes.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(45 * 60000L, stored("prf/rmdr/intervalMillis"));
    }
}
