/*
 * Checks the settings root list opened from the drawer: the summaries a new anonymous user sees,
 * the upgrade rows and how a stored purchase switches them, the community rows that leave the app,
 * the unit system dialog and the drinks page. Rows are found by their key resource through
 * SettingsScreens, and clicks are judged by the next activity Robolectric records, by the latest
 * dialog, or by the values read back through stored(). Values written with storeForUser() after
 * start() are seen only by a screen built by reopen().
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.openFromDrawer;
import static com.zalrano.hydrocoach.settings.SettingsScreens.page;
import static com.zalrano.hydrocoach.settings.SettingsScreens.row;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.settings.SettingsScreens.storeForUser;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import app.settings.ChoiceAdapter;
import app.settings.DrinksPrefFragment;
import app.settings.RootPreferenceFragment;

/** Drawer -> settings: the root list, its upgrade rows, community rows and the unit system. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRootTest {
    @Test
    public void theDrawerOpensTheRootListWithTheUsersSettings() {
        SettingsActivity settings = openFromDrawer();
        assertTrue(settings.getCurrentPage() instanceof RootPreferenceFragment);
        // A fresh user: anonymous account, US units, a 70 fl oz goal and reminders every 90
        // minutes.
        assertEquals("Anonymous user", summary(settings, R.string.key_pref_root_account_header));
        assertEquals("US (fl oz, lb)", summary(settings, R.string.key_pref_root_units));
        assertEquals("70 fl oz (weight, age, activity)", summary(settings, R.string.key_pref_root_daily_target));
        assertEquals("Interval - 90", summary(settings, R.string.key_pref_root_remindertype));
        assertEquals("Adjust your goal to the weather (Pro)", summary(settings, R.string.key_pref_root_weather));
        assertEquals("English", summary(settings, R.string.key_pref_root_language));
        // Unpaid (no store on this device): upgrade shows, manage subscription does not; the restore row's
        // group is hidden by the root page.
        assertTrue(row(settings, R.string.key_pref_root_upgrade_now).isShown());
        assertFalse(row(settings, R.string.key_pref_root_upgrade_cancel).isShown());
        assertFalse(row(settings, R.string.key_pref_root_restore_purchases).isShown());

        click(settings, R.string.key_pref_root_upgrade_now);
        // nextStarted() fails the test unless the next recorded start is SubscribeActivity.
        nextStarted(SubscribeActivity.class);
        // An anonymous user's account row leads to the intro (sign-in).
        click(settings, R.string.key_pref_root_account_header);
        nextStarted(IntroActivity.class);
    }

    @Test
    public void upgradeRowsFollowTheStoredPurchase() {
        SettingsScreens.start();
        // Both purchase flags are stored before reopen(), so the root list binds with them already
        // set.
        storeForUser("prf/hasProFeatures", true);
        storeForUser("prf/subscribedToPro", true);
        SettingsActivity settings = SettingsScreens.reopen();
        assertFalse(row(settings, R.string.key_pref_root_upgrade_now).isShown());
        assertTrue(row(settings, R.string.key_pref_root_upgrade_cancel).isShown());
    }

    @Test
    public void communityRowsShareWriteToUsAndFollow() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_share);
        Intent share = shadowOf(app()).getNextStartedActivity();
        // The share row starts a chooser whose wrapped intent has ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(settings, R.string.key_pref_root_rate_us);
        Intent mail = shadowOf(app()).getNextStartedActivity();
        // The rate row also starts a chooser, this one around a mail intent with ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(settings, R.string.key_pref_root_social_networks);
        ListView networks = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertTrue(networks.getAdapter() instanceof ChoiceAdapter);
        // The social networks dialog lists seven entries through a ChoiceAdapter; position 2 opens
        // its network's page as a view intent.
        assertEquals(7, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(2);
        idle();
        assertEquals("https://www.instagram.com/sampleapp", shadowOf(app()).getNextStartedActivity().getDataString());
    }

    /**
     * The unit is stored for the user and the rows follow it; stored amounts stay in nl, only their
     * display is converted (the goal of 70 fl oz shows as 2,070 ml on the next bind).
     */
    @Test
    public void theUnitSystemIsStoredAndAmountsShowInIt() {
        SettingsActivity settings = openFromDrawer();
        // The goal node is kept to show later that switching units leaves the stored amounts as
        // they are.
        Object goal = stored("trgt");
        click(settings, R.string.key_pref_root_units);
        // Position 0 stores unit 1, Metric; position 1 is unit 2, US: the stored code is the list
        // position plus one.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        idle();
        assertEquals(1L, stored("prf/prof/unit"));
        assertEquals("Metric (ml, kg)", summary(settings, R.string.key_pref_root_units));
        // The icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_flag_vector_metric, shadowOf(row(settings, R.string.key_pref_root_units).getIcon()).getCreatedFromResId());
        assertEquals(goal, stored("trgt"));
        // The goal row is checked on a reopened screen, since its converted amount only shows when
        // the list binds again.
        settings.finish();
        assertEquals("2,070 ml (weight, age, activity)", summary(SettingsScreens.reopen(), R.string.key_pref_root_daily_target));
    }

    /** Cancel, or picking the unit already set, writes nothing. */
    @Test
    public void theUnitDialogWritesNothingWithoutAChange() {
        SettingsActivity settings = openFromDrawer();
        click(settings, R.string.key_pref_root_units);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        click(settings, R.string.key_pref_root_units);
        // Picking position 1, the unit already set, keeps the stored 2 and leaves the activity
        // result at RESULT_CANCELED.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        idle();
        assertEquals(2L, stored("prf/prof/unit"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
    }

    /** The drinks row opens the drinks page: the user's drinks with amount and hydration factor. */
    @Test
    public void theDrinksRowOpensTheUsersDrinks() {
        SettingsScreens.start();
        Map<String, Object> cup = new HashMap<>();
        cup.put("title", "Milk");
        // The amount is written in the stored unit and, like any stored amount, shows converted:
        // this one becomes "8.5 fl oz" on the drinks page.
        cup.put("amount", 250000000L);
        cup.put("hydrationFactor", 90);
        storeForUser("cps/milk", cup);
        SettingsActivity settings = SettingsScreens.reopen();
        assertEquals("Milk, Juice, ...", summary(settings, R.string.pref_root_drinks));

        click(settings, R.string.pref_root_drinks);
        assertTrue(settings.getCurrentPage() instanceof DrinksPrefFragment);
        Preference milk = page(settings).findPreference("milk");
        assertEquals("Milk", milk.getTitle().toString());
        assertEquals("8.5 fl oz, 90 %", milk.getSummary().toString());
    }

    private static String summary(SettingsActivity settings, int keyRes) {
        CharSequence summary = row(settings, keyRes).getSummary();
        // Returns null when a row has no summary, instead of failing in toString().
        return summary == null ? null : summary.toString();
    }
}
