/*
 * Opens the first row of today's drink list in a started app and changes that drink in
 * CupActivity. After the return to the main screen, each test checks the stored day total, the day
 * page's own total or the pie text. The @Before step gives every test a fresh app with one 10 fl
 * oz drink. openDrinkRow, done and backToMain keep the order of opening from and returning to the
 * main controller. Dialogs are reached through their fragment tags or as the latest dialog.
 */
package com.zalrano.hydrocoach.ui.intake;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.drinks.DrinkRepository;
import app.intake.tasks.FactorChooserDialog;
import app.runtime.AppConfig;
import app.ui.setup.WeightChooserDialog;
import app.units.AmountFormatter;
import app.units.GoalUnitConverter;

/** A logged drink edited, moved or deleted through CupActivity (mode 1) from the day's drink list. */
@RunWith(RobolectricTestRunner.class)
public class CupActivityTest {
    /**
     * Converted through GoalUnitConverter so expected values are in the same stored unit as the
     * totals read back.
     */
    private static final long TEN_OZ = GoalUnitConverter.fromOunces(10);

    /**
     * Midnight of the current day in the default time zone, taken when the test instance is
     * created; dayTotal is read for this day.
     */
    private final DateTime today = new DateTime().withTimeAtStartOfDay();
    private ActivityController<MainActivity> main;

    /** Today holds one drink of 10 fl oz. */
    @Before
    public void startWithADrinkToday() {
        main = startApp();
        addDrinkToday(main, TEN_OZ, 100, TEN_OZ);
    }

    private CupActivity openDrinkRow() {
        // Position 0 is the day's only drink, so tapping it must start CupActivity.
        tap(drinkList(main.get()).recyclerView, 0);
        return openFromMain(main, nextStarted(CupActivity.class), CupActivity.class);
    }

    private void done(CupActivity cup) {
        cup.doneButton.performClick();
        idle();
        // backToMain runs after idle so the done click's writes are delivered before the main
        // screen returns.
        backToMain(main, cup);
    }

    private String pieAfterSwipingBack() {
        // Moves the day pager to page 1 without smooth scrolling, so the switch is immediate and
        // the pie text can be read right after idling.
        dayPage(main.get()).viewPager.setCurrentItem(1, false);
        idle();
        return pieAmount(main.get());
    }

    /** The amount dialog: the user types a number in the unit of the profile. */
    private static void typeAmount(CupActivity cup, String typed) {
        cup.amountText.performClick();
        idle();
        // The dialog is a fragment under the tag "amount_dialog_tag"; if the click did not show
        // it, reading input throws a NullPointerException.
        WeightChooserDialog amount = (WeightChooserDialog) cup.getSupportFragmentManager().findFragmentByTag("amount_dialog_tag");
        amount.input.setText(typed);
        ((AlertDialog) amount.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void anEditedAmountChangesTheDayTotalAndThePie() {
        CupActivity cup = openDrinkRow();
        typeAmount(cup, "16");
        done(cup);

        long sixteenOz = GoalUnitConverter.fromOunces(16);
        // An edit must reach three places: the stored total, the day page's in-memory total, and
        // the pie, which is formatted in the tracker's unit type.
        assertEquals(Long.valueOf(sixteenOz), dayTotal(today));
        assertEquals(sixteenOz, dayPage(main.get()).getDrinkLogsTotal());
        assertEquals(new AmountFormatter(AppConfig.getTracker().getUnitType()).format(sixteenOz), pieAfterSwipingBack());
    }

    /** An empty or zero amount is refused: the dialog stays with its error, the drink keeps its amount. */
    @Test
    public void anEmptyAmountIsRefused() {
        CupActivity cup = openDrinkRow();
        typeAmount(cup, "");
        WeightChooserDialog amount = (WeightChooserDialog) cup.getSupportFragmentManager().findFragmentByTag("amount_dialog_tag");
        // Pressing the positive button with "" leaves the dialog showing, and the drink's amount
        // stays at TEN_OZ.
        assertTrue(amount.getDialog().isShowing());
        assertEquals(TEN_OZ, cup.amount);
    }

    /** Outside the US the profile is metric: amounts are typed and shown in millilitres. */
    @Test
    @Config(qualifiers = "en-rGB")
    public void aMetricUserTypesAndSeesMillilitres() {
        CupActivity cup = openDrinkRow();
        typeAmount(cup, "250");
        done(cup);

        // Under en-rGB, 250 typed millilitres are stored as 250000000, so one millilitre is held
        // as 1000000 units, and the pie shows "250 ml".
        assertEquals(Long.valueOf(250000000L), dayTotal(today));
        assertEquals("250 ml", pieAfterSwipingBack());
    }

    /**
     * The custom factor of the factor chooser: Set ends the dialog (it does not open again) with the
     * factor kept, and only that share of the amount counts.
     */
    @Test
    public void aChosenFactorCountsThatShareOfTheAmount() {
        CupActivity cup = openDrinkRow();
        cup.factorText.performClick();
        // The last spinner entry is the custom factor, which opens the factor chooser dialog.
        cup.factorSpinner.setSelection(cup.factorSpinner.getCount() - 1);
        idle();
        FactorChooserDialog factor = (FactorChooserDialog) cup.getSupportFragmentManager().findFragmentByTag("factor_dialog_tag");
        factor.input.setText("65");
        ((AlertDialog) factor.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After Set the dialog fragment is gone and the spinner shows the custom value as "65 %".
        assertNull(cup.getSupportFragmentManager().findFragmentByTag("factor_dialog_tag"));
        assertEquals("65 %", cup.factorSpinner.getSelectedItem());
        done(cup);

        // Math.round on the double product gives a long: the drink counts as 65 % of TEN_OZ,
        // rounded to the nearest unit.
        long share = Math.round(TEN_OZ * 0.65);
        assertEquals(Long.valueOf(share), dayTotal(today));
        assertEquals(share, dayPage(main.get()).getDrinkLogsTotal());
    }

    /** The factor chooser opens on the drink's factor of 100 and previews the whole amount. */
    @Test
    public void theFactorChooserPreviewsTheWholeAmountAtAFactorOf100() {
        CupActivity cup = openDrinkRow();
        cup.factorText.performClick();
        cup.factorSpinner.setSelection(cup.factorSpinner.getCount() - 1);
        idle();
        FactorChooserDialog factor = (FactorChooserDialog) cup.getSupportFragmentManager().findFragmentByTag("factor_dialog_tag");
        String tenOz = factor.formatter.format(TEN_OZ);
        // The summary takes the amount, the factor and the counted amount; at factor 100 the first
        // and last are both the full ten ounces.
        assertEquals(cup.getString(R.string.hydrationfactor_dialog_summary, tenOz, "100", tenOz), factor.summaryView.getText().toString());
    }

    @Test
    public void aDrinkMovedToYesterdayLeavesTodayForYesterday() {
        CupActivity cup = openDrinkRow();
        cup.dateText.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DateTime yesterday = today.minusDays(1);
        // DatePickerDialog months start at 0 and Joda's at 1, hence getMonthOfYear() - 1.
        picker.updateDate(yesterday.getYear(), yesterday.getMonthOfYear() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        done(cup);

        assertEquals(Long.valueOf(0), dayTotal(today));
        assertEquals(Long.valueOf(TEN_OZ), dayTotal(yesterday));
        // Yesterday's day node holds exactly one entry, so the drink was moved, not copied.
        assertEquals(1, ((Map<?, ?>) read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, yesterday))).size());
        assertEquals(0, dayPage(main.get()).getDrinkLogsTotal());
    }

    @Test
    public void aDeletedDrinkLeavesTheDayTotal() {
        CupActivity cup = openDrinkRow();
        cup.deleteButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        backToMain(main, cup);

        assertEquals(Long.valueOf(0), dayTotal(today));
        // Deletion removes the whole day node, which then reads as null rather than an empty map.
        assertNull(read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today)));
        assertEquals(0, dayPage(main.get()).getDrinkLogsTotal());
        // Besides the database change, deleting starts a service with the delete action; only the
        // action is checked.
        assertEquals("hydrocoach.action.DELETE_DRINK_LOG", shadowOf(app()).getNextStartedService().getAction());
    }
}
