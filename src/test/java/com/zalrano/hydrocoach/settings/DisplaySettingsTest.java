/*
 * Drives the settings activity through its display page under Robolectric and checks that each
 * choice lands in the app's shared preferences file under its key and shows back as a row summary
 * or checkbox state. Each step opens a row by its key resource through the SettingsScreens
 * helpers, answers the list dialog the row shows, then runs the main looper with idle() before
 * reading prefs(). Night mode is process-wide state held by AppCompatDelegate, so the @After
 * method puts it back to follow-system, which keeps a dark mode picked here out of later tests.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.row;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.AppPreferences;
import app.settings.DisplayPrefFragment;

/** Drawer -> settings -> Display: app and widget theme, widget background, notification theme. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsTest {
    @After
    public void followTheSystemAgain() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void themesAndWidgetBackgroundAreStoredAndShown() {
        SettingsScreens.start();
        // The notification theme id is written before reopen(), so the checkbox asserted below
        // shows the stored value 2 when the page binds; no click sets it.
        prefs().edit().putInt("appNotificationThemeId", 2).commit();
        SettingsActivity settings = SettingsScreens.reopen();
        click(settings, R.string.key_pref_root_appearance);
        assertTrue(settings.getCurrentPage() instanceof DisplayPrefFragment);
        assertTrue(((CheckBoxPreference) row(settings, R.string.pref_key_notification_theme)).isChecked());

        click(settings, R.string.pref_dark_mode);
        // Position 1 of the dark mode list stores appThemeId 2 and switches AppCompatDelegate to
        // MODE_NIGHT_YES, so the stored id is the list position plus one.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        assertEquals(2, prefs().getInt("appThemeId", -1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The new theme recreates the screen; it shows the display page again, on a dark background.
        settings = SettingsScreens.current();
        // The dark look is checked through the theme's resolved colorBackground: its luminance
        // must be under 0.2 rather than equal to one fixed colour.
        TypedValue background = new TypedValue();
        settings.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertTrue(Color.luminance(background.data) < 0.2f);
        assertEquals("Dark", row(settings, R.string.pref_dark_mode).getSummary().toString());
        // a new start of the app keeps it
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Only create() is run on a fresh MainActivity after night mode was reset to
        // follow-system, so MODE_NIGHT_YES can only come back from the stored appThemeId.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        click(settings, R.string.pref_widget_theme);
        // Position 0 of the widget theme list stores id 1 and shows "Light", again the position
        // plus one, as with the dark mode list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        assertEquals(1, prefs().getInt("appWidgetThemeId", -1));
        assertEquals("Light", row(settings, R.string.pref_widget_theme).getSummary().toString());

        // A checkbox row toggles on the click itself, without a dialog, and the stored boolean is
        // read right after it without idle().
        click(settings, R.string.pref_key_transparent_widget_background);
        assertTrue(prefs().getBoolean("useTransparentWidgetBackground", false));
        assertTrue(((CheckBoxPreference) row(settings, R.string.pref_key_transparent_widget_background)).isChecked());
    }

    /** Picking the theme already set, or cancelling, stores nothing. */
    @Test
    public void theShownThemeOrCancelStoresNothing() {
        SettingsActivity settings = SettingsScreens.openFromDrawer();
        click(settings, R.string.key_pref_root_appearance);
        click(settings, R.string.pref_dark_mode);
        // Position 2 is the choice already shown, "Follow system", so picking it must write
        // nothing; the widget dialog is then closed with its negative button.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
        click(settings, R.string.pref_widget_theme);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // contains() rather than getInt() makes sure neither key was written at all, not only that
        // it still reads a default.
        assertFalse(prefs().contains("appThemeId"));
        assertFalse(prefs().contains("appWidgetThemeId"));
        assertEquals("Follow system", row(settings, R.string.pref_dark_mode).getSummary().toString());
    }

    /**
     * Opens the same file name the app's AppPreferences uses, in private mode, so the test sees
     * exactly what the screens wrote.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE);
    }
}
