/*
 * Drives the partner rows of settings and the diary's partner sync on a device where the smg
 * partner app is missing and no Google account is signed in. openPartner goes from the settings
 * root to one partner's checkbox page, page returns whatever fragment sits in the settings
 * container, and idleUntil polls the main looper for results that background work posts there.
 * child finds a typed child fragment of a diary page. Partners are turned on through
 * AppPreferences before the app starts, so the diary and the sync job find them.
 */
package com.zalrano.hydrocoach.social;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobParameters;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.diary.DiaryDayFragment;
import app.diary.DiaryPagerFragment;
import app.diary.DiaryFragment;
import app.diary.PromoPurchase;
import app.partners.DrinkTypes;
import app.prefs.AppPreferences;

/**
 * Partner connections: the partner rows of the settings (Samsung Health is not installed, no
 * Google account is signed in) and the diary's partner sync.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerConnectionTest {

    /** Settings -> "Connected apps" -> the partner's row: its page of checkboxes. */
    static PreferenceFragmentCompat openPartner(SettingsActivity settings, String partnerId) {
        // The lookup goes through page again after each click, because each click shows the next
        // page in the settings container.
        page(settings).findPreference(settings.getString(R.string.key_pref_root_drink_types)).performClick();
        idle();
        page(settings).findPreference(partnerId).performClick();
        idle();
        return page(settings);
    }

    static PreferenceFragmentCompat page(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Runs the main looper until the condition holds (background work posts its results there). */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 50 rounds of a 20 ms sleep and an idle, about one second of wall time; the
        // condition is checked before each round, so one that already holds costs no sleep.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Running out of rounds is reported here as a failed assertion, not as a timeout.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void samsungHealthIsNotInstalledAndItsRowOffersTheStore() {
        startWithIntroAndGoalDone();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();

        PreferenceFragmentCompat partner = openPartner(settings, "smg");

        // Opening the smg row shows a dialog at once, since that partner's app is not installed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Samsung Health is not installed. Install it to connect.", shadowOf(dialog).getMessage().toString());
        // The partner's page is disabled while its app is missing, so its checkboxes can't be
        // turned on.
        assertFalse(partner.getPreferenceScreen().isEnabled());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        // The setting for transaction type 10 stays off after all of this.
        assertFalse(DrinkTypes.getProvider("smg").isTransactionTypeEnabledInSettings(settings, 10));
    }

    @Test
    public void googleFitAsksForSignInAndStaysOffWithoutAGoogleAccount() {
        startWithIntroAndGoalDone();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        PreferenceFragmentCompat partner = openPartner(settings, "glf");
        CheckBoxPreference receive = partner.findPreference("10_partner_connection_pref_key");
        assertFalse(receive.isChecked());

        // Clicking the receive checkbox starts Google sign-in instead of storing the setting, and
        // disables the page until the sign-in returns.
        receive.performClick();
        idle();
        Intent signIn = nextStarted(SignInHubActivity.class);
        assertFalse(partner.getPreferenceScreen().isEnabled());
        Activity hub = Robolectric.buildActivity(SignInHubActivity.class, signIn).setup().get();
        idle();
        // With no Google account the sign-in hub finishes on its own during setup.
        assertTrue(hub.isFinishing());
        // The hub's result goes back to settings by hand, as Robolectric does not route activity
        // results.
        shadowOf(settings).receiveResult(signIn, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(hub).getResultCode());
        assertFalse(receive.isChecked());
        // After the cancelled sign-in the checkbox stays off, the page is enabled again, and no
        // partner counts as connected.
        assertTrue(partner.getPreferenceScreen().isEnabled());
        assertFalse(DrinkTypes.getProvider("glf").isTransactionTypeEnabledInSettings(settings, 10));
        assertTrue(DrinkTypes.getConnectedProviders(settings).isEmpty());
    }

    /**
     * Partners turned on earlier (their permission is gone now): the diary's sync of today runs
     * over both and reports; a partner row of the drink list syncs that partner alone and reports.
     */
    @Test
    public void theDiarysPartnerSyncRunsAndReportsItsResult() throws InterruptedException {
        // Both partners are enabled in preferences before the app starts, without any sign-in or
        // permission behind them.
        AppPreferences.getInstance(app()).setTransactionTypeEnabled("glf", 10, true);
        AppPreferences.getInstance(app()).setTransactionTypeEnabled("smg", 10, true);
        MainActivity main = startWithIntroAndGoalDone();
        DiaryFragment diary = (DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Waits for the diary's adRequest field to become null before touching the day page.
        idleUntil(() -> diary.adRequest == null);

        DiaryPagerFragment day = (DiaryPagerFragment) diary.getCurrentPage();
        // The drink-logs button lives in the PromoPurchase child of the day page; clicking it
        // fills the log list of the DiaryDayFragment child.
        child(day, PromoPurchase.class).getView().findViewById(R.id.drink_logs_button).performClick();
        idle();
        DiaryDayFragment drinks = child(day, DiaryDayFragment.class);
        // The two rows match the two enabled partners; a row is found by its partner id as view
        // tag.
        assertEquals(2, drinks.logContainer.getChildCount());
        View fit = drinks.logContainer.findViewWithTag("glf");
        fit.findViewById(R.id.drinkRowButton).performClick();
        // The click marks glf as syncing at once, and the row is covered by its disabled overlay
        // while the sync runs.
        assertTrue(day.isSyncing("glf"));
        assertEquals(View.VISIBLE, fit.findViewById(R.id.viewDisabledOverlay).getVisibility());

        idleUntil(() -> !day.isSyncing("glf"));
        // A finished sync leaves no entry for glf in partnerSyncs.
        assertNull(day.partnerSyncs.get("glf"));
    }

    /** The partner sync job: a sync of today over the partners turned on; it ends the job. */
    @Test
    public void theSyncJobEndsWhenTheSyncReports() throws InterruptedException {
        AppPreferences.getInstance(app()).setTransactionTypeEnabled("glf", 10, true);
        startWithIntroAndGoalDone();
        // The service is only created, not bound or scheduled; onStartJob is called by hand below.
        PartnerConnectionActualDataSyncJobService job = Robolectric.buildService(PartnerConnectionActualDataSyncJobService.class).create().get();

        // onStartJob returning true means the work goes on in the background, so the job is not
        // finished right after the call.
        assertTrue(job.onStartJob(new JobParameters(null, null, 2, null, null, null, 0, false, false, false, null, null, null)));
        assertFalse(shadowOf(job).getIsJobFinished());
        idleUntil(() -> shadowOf(job).getIsJobFinished());
        // The job ends without asking to be rescheduled.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
    }

    /**
     * Returns the first child of the given type from the parent's child fragment manager, or fails
     * the test with an AssertionError naming the type when none matches.
     */
    static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
