/*
 * Checks the connected-apps page of settings, which the root row with key
 * key_pref_root_drink_types opens. Each partner row is found by its preference key, "smg" or
 * "glf", and opens a PartnerConnectionPrefFragment with one checkbox for each direction of drinks.
 * Turning a direction on first waits for an outside step, a sign-in activity or a dialog; the
 * whole preference screen stays disabled while it runs, and the tests check it comes back enabled
 * once the result arrives or the dialog is cancelled.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.openFromDrawer;
import static com.zalrano.hydrocoach.settings.SettingsScreens.page;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.prefs.AppPreferences;
import app.settings.PartnerConnectionPrefFragment;

/** Drawer -> settings -> Connected apps: one row a partner, its page with a checkbox a direction. */
@RunWith(RobolectricTestRunner.class)
public class PartnerSettingsTest {
    @Test
    public void partnerRowsOpenTheirCheckboxesAndAskForThePermission() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_drink_types);
        assertEquals("Samsung Health", page(settings).findPreference("smg").getTitle().toString());
        assertEquals("Google Fit", page(settings).findPreference("glf").getTitle().toString());

        page(settings).findPreference("glf").performClick();
        idle();
        assertTrue(settings.getCurrentPage() instanceof PartnerConnectionPrefFragment);
        // The two directions have keys that differ only in their numeric prefix, 10_ for receive
        // and 11_ for send; both start unchecked.
        CheckBoxPreference receive = page(settings).findPreference("10_partner_connection_pref_key");
        CheckBoxPreference send = page(settings).findPreference("11_partner_connection_pref_key");
        assertEquals("Receive drinks from Google Fit", receive.getTitle().toString());
        assertFalse(receive.isChecked());
        assertFalse(send.isChecked());

        // Without the permission the box stays off and Google is asked; a refusal stores it off.
        receive.performClick();
        // The click starts the sign-in activity of Google Play services instead of ticking the
        // box.
        Intent signIn = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", signIn.getComponent().getClassName());
        assertFalse(page(settings).getPreferenceScreen().isEnabled());
        // receiveResult() hands RESULT_CANCELED with no data back to the settings activity, as a
        // refusal would.
        shadowOf(settings).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(receive.isChecked());
        assertTrue(page(settings).getPreferenceScreen().isEnabled());
        // The default passed is true, so the assertion only passes if false was really stored, not
        // when the key is missing.
        assertFalse(app().getSharedPreferences(AppPreferences.FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean("glf_receive_drinks_enabled", true));
    }

    /** Samsung Health is not installed: cancelling its dialog gives the page back. */
    @Test
    public void samsungHealthRowsComeBackAfterItsDialogIsCancelled() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_drink_types);
        // Clicking the "smg" row shows a dialog and disables the screen while it is up.
        page(settings).findPreference("smg").performClick();
        idle();
        assertFalse(page(settings).getPreferenceScreen().isEnabled());
        // cancel() closes the dialog through its cancel path rather than a button.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(page(settings).getPreferenceScreen().isEnabled());
    }
}
