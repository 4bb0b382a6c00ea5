/*
 * Drives settings to Help, then Manage data, for a user with drinks stored on today and each of
 * the three days before, under both drnk and drnk-i. Each delete follows the same chain: the page
 * shows a confirmation, then starts DeleteDataActivity, then receives its RESULT_OK. Robolectric
 * only records started activities, so confirmDelete plays that screen and hands its result back by
 * hand. The tests then read the user's nodes to see what was removed and what stayed. Deleting all
 * data also empties the user's node and starts the intro.
 */
package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.settings.SettingsScreens.storeForUser;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dates.DateKeys;
import app.settings.DeleteDrinksRangeDialog;

/** Drawer -> settings -> Help -> Manage data: deleting a date range, all drinks, all data. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDataTest {
    /**
     * Fixed at class load to midnight at the start of today; every day key in these tests is
     * derived from it.
     */
    private static final DateTime TODAY = new DateTime().withTimeAtStartOfDay();

    /** A range of one day (two days ago) removes that day's drinks; the days around it stay. */
    @Test
    public void aDateRangeRemovesOnlyTheDrinksOfItsDays() {
        SettingsActivity settings = openManageData();
        click(settings, R.string.pref_button_key_delete_data_intervall);
        DeleteDrinksRangeDialog range = (DeleteDrinksRangeDialog) settings.getSupportFragmentManager().findFragmentByTag("delete-interval-picker");
        // Start and end on the same day select that single day.
        pickDay(range.startButton, TODAY.minusDays(2));
        pickDay(range.endButton, TODAY.minusDays(2));
        ((AlertDialog) range.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The range dialog's OK leads to a second confirmation, which must be accepted before the
        // delete screen starts.
        ok();
        confirmDelete(settings);
        // The chosen day is gone from both nodes. Its neighbours are checked as kept, three days
        // ago in drnk and yesterday in drnk-i.
        assertNull(stored(day("drnk", 2)));
        assertNull(stored(day("drnk-i", 2)));
        assertNotNull(stored(day("drnk", 3)));
        assertNotNull(stored(day("drnk-i", 1)));
    }

    @Test
    public void allDrinksThenAllDataAreRemoved() {
        SettingsActivity settings = openManageData();
        click(settings, R.string.pref_button_key_delete_data_measurements);
        ok();
        confirmDelete(settings);
        assertNull(stored("drnk"));
        assertNull(stored("drnk-i"));
        // Deleting all drinks leaves the prf node in place.
        assertNotNull(stored("prf"));

        click(settings, R.string.pref_button_key_delete_data_all);
        ok();
        confirmDelete(settings);
        // The empty path reads the user's node itself, so null means nothing under it remains.
        assertNull(stored(""));
        // the account is gone: the intro opens with the screens above it cleared
        assertTrue((nextStarted(IntroActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** An end day before the start day moves the start to it (the range never runs backwards); cancel deletes nothing. */
    @Test
    public void anEndBeforeTheStartNarrowsTheRangeToThatDay() {
        SettingsActivity settings = openManageData();
        click(settings, R.string.pref_button_key_delete_data_intervall);
        DeleteDrinksRangeDialog range = (DeleteDrinksRangeDialog) settings.getSupportFragmentManager().findFragmentByTag("delete-interval-picker");
        pickDay(range.endButton, TODAY.minusDays(3));
        // Picking an end day earlier than the start moves the start to the beginning of that same
        // day.
        assertEquals(TODAY.minusDays(3).getMillis(), range.startDate.getMillis());
        // The end is held as the last millisecond of the chosen day: the next day's midnight (two
        // days ago) minus 1 ms.
        assertEquals(TODAY.minusDays(2).getMillis() - 1, range.endDate.getMillis());
        ((AlertDialog) range.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel starts no delete screen, and three days ago keeps its drinks.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertNotNull(stored(day("drnk", 3)));
    }

    /** A user with drinks on the last four days (test data), on the Manage data page. */
    private static SettingsActivity openManageData() {
        SettingsScreens.start();
        // Covers days 0 to 3 inclusive. Each drnk day gets one drink keyed d0 to d3 of 250000000
        // (250 ml), and drnk-i holds the same amount for that day.
        for (int daysAgo = 0; daysAgo <= 3; daysAgo++) {
            storeForUser(day("drnk", daysAgo) + "/d" + daysAgo + "/amount", 250000000L);
            storeForUser(day("drnk-i", daysAgo), 250000000L);
        }
        SettingsActivity settings = SettingsScreens.reopen();
        click(settings, R.string.key_pref_root_helpdesk);
        click(settings, R.string.pref_key_manage_data);
        return settings;
    }

    private static String day(String node, int daysAgo) {
        // Builds the node name, a slash, then the DateKeys key of the day that many days before
        // TODAY.
        return node + "/" + DateKeys.toKey(TODAY.minusDays(daysAgo));
    }

    private static void pickDay(android.view.View button, DateTime day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while Joda's run 1 to 12, hence the minus one.
        picker.updateDate(day.getYear(), day.getMonthOfYear() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the range dialog take up the picked date before the next step reads or clicks it.
        idle();
    }

    /** OK in the shown confirmation. */
    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The delete screen the page started: its Delete button, then its result back to the page. */
    private static void confirmDelete(SettingsActivity settings) {
        // The intent the page started for the delete screen; the same intent goes to receiveResult
        // so it can be matched to its request.
        Intent delete = nextStarted(DeleteDataActivity.class);
        ActivityController<DeleteDataActivity> screen = Robolectric.buildActivity(DeleteDataActivity.class, delete).setup();
        screen.get().confirmButton.performClick();
        idle();
        // The delete screen must report RESULT_OK itself before that result is handed to the
        // settings page.
        assertEquals(Activity.RESULT_OK, shadowOf(screen.get()).getResultCode());
        shadowOf(settings).receiveResult(delete, Activity.RESULT_OK, null);
        idle();
    }
}
