/*
 * Exercises the Help and Language pages of settings and the promo code page under Help. Link rows
 * are judged by the intent the app asked Robolectric to start: mail rows start a chooser whose
 * wrapped EXTRA_INTENT has ACTION_SENDTO, web rows a view intent whose data string is the link.
 * Promo codes are written into the Firebase Realtime Database under "promo-code" before the page
 * is asked, and the outcome is read back through SettingsScreens.stored(), the input's error text
 * or the snackbar.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.openFromDrawer;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.settings.PromoCodeFragment;
import app.settings.ThanksToTranslatorPrefFragment;

/** Drawer -> settings -> Help (support, promo code, legal links) and Language (translation, thanks). */
@RunWith(RobolectricTestRunner.class)
public class HelpSettingsTest {
    @Test
    public void helpAndLanguageRowsOpenMailLinksAndTheThanks() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_helpdesk);
        click(settings, R.string.pref_key_contact_support);
        // chosen() unwraps the chooser so the assertion sees the mail intent inside it.
        assertEquals(Intent.ACTION_SENDTO, chosen(shadowOf(app()).getNextStartedActivity()).getAction());
        click(settings, R.string.pref_key_privacy_policy);
        assertEquals("https://app.example/privacy-policy", shadowOf(app()).getNextStartedActivity().getDataString());
        click(settings, R.string.pref_open_source);
        assertEquals("https://app.example/legal", shadowOf(app()).getNextStartedActivity().getDataString());

        // Popping the Help page returns to the root list, where the language row can be clicked.
        settings.getSupportFragmentManager().popBackStackImmediate();
        click(settings, R.string.key_pref_root_language);
        click(settings, R.string.info_translation_translate_id);
        assertEquals(Intent.ACTION_SENDTO, chosen(shadowOf(app()).getNextStartedActivity()).getAction());
        click(settings, R.string.info_translation_translator_thank_you_id);
        assertTrue(settings.getCurrentPage() instanceof ThanksToTranslatorPrefFragment);
        ListView translators = settings.getCurrentPage().getView().findViewById(R.id.translator_list);
        assertEquals(1 + 3, translators.getAdapter().getCount());
    }

    @Test
    public void aStoredPromoCodeUnlocksItsFeature() {
        // The stored code is valid until tomorrow, so entering it must succeed.
        PromoCodeFragment promo = openPromoCode(validUntil(1));
        enter(promo, "WATER-PRO");
        assertEquals("WATER-PRO", stored("prf/unlockedFromPromo/pro"));
        // Unlocking the pro code also sets the general hasProFeatures flag, as Boolean true.
        assertEquals(true, stored("prf/hasProFeatures"));
        // The snackbar's text view is looked up in the activity by the id the Material Components
        // library gives it.
        TextView message = promo.requireActivity().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Promo code activated", message.getText().toString());
    }

    /** An empty code, a code past its last day and an unknown code unlock nothing; the last day counts. */
    @Test
    public void promoCodesAreCheckedAgainstTheirDates() {
        // The stored code ended yesterday; the empty input is refused first with its own message,
        // before the expired code gets the generic one.
        PromoCodeFragment promo = openPromoCode(validUntil(-1));
        enter(promo, "");
        assertEquals("Please enter a code", promo.codeInput.getError().toString());
        enter(promo, "WATER-PRO");
        assertEquals("This code is not valid", promo.codeInput.getError().toString());

        // Replacing the code with one valid until today shows that the last day still counts, as
        // long as the entered text matches.
        storePromoCode(validUntil(0));
        enter(promo, "WATER-ADS");
        assertEquals("This code is not valid", promo.codeInput.getError().toString());
        // An unknown code leaves the whole prf/unlockedFromPromo node absent, not only its pro
        // entry.
        assertNull(stored("prf/unlockedFromPromo"));
        enter(promo, "WATER-PRO");
        assertEquals("WATER-PRO", stored("prf/unlockedFromPromo/pro"));
    }

    /** The promo codes of the store (test data: one pro code) and the promo code page from Help. */
    private static PromoCodeFragment openPromoCode(String validUntil) {
        SettingsActivity settings = openFromDrawer();
        storePromoCode(validUntil);
        click(settings, R.string.key_pref_root_helpdesk);
        click(settings, R.string.pref_key_redeem_promo_code);
        return (PromoCodeFragment) settings.getCurrentPage();
    }

    private static void storePromoCode(String validUntil) {
        Map<String, Object> code = new HashMap<>();
        code.put("pro", "WATER-PRO");
        code.put("validUntil", validUntil);
        // setValue() replaces the node's whole content, so after each call the store holds just
        // this one code; idle() then runs what the write queued on the main looper.
        FirebaseDatabase.getInstance().getReference("promo-code").setValue(code);
        idle();
    }

    /** The day so many days from today, as the promo codes give it (day.month.year). */
    private static String validUntil(int days) {
        // Day and month carry no leading zero, so the fifth day of the third month reads 5.3.
        // followed by the four-digit year.
        return new DateTime().plusDays(days).toString("d.M.yyyy");
    }

    private static void enter(PromoCodeFragment promo, String code) {
        promo.codeInput.setText(code);
        promo.submitButton.performClick();
        idle();
    }

    private static Intent chosen(Intent chooser) {
        // The chooser carries the real intent as a Parcelable extra under EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
