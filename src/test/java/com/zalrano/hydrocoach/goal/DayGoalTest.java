/*
 * Runs the goal breakdown page from the diary and reads each result off the pie through
 * GoalScreens.pieGoal. Most tests start from the calculator's 3000 ml goal. Each part is changed
 * by its own route: a list dialog for lifestyle and weather, a number picker for weight, the
 * amount dialog for typed amounts, the calculator activity, the profile's birthday picker, or the
 * settings' daily target screen. The helpers find the dialog fragment that a tap showed and press
 * its buttons, idling after each step so writes and redraws finish before a check. The en-GB
 * qualifier fixes the number formats that texts are compared against.
 */
package com.zalrano.hydrocoach.goal;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceFragmentCompat;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.testing.AppTestSupport;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.pref.PrefActivityProfile;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.dates.DateKeys;
import app.diary.DayGoalFragment;
import app.ui.setup.LifestyleChooserDialog;
import app.ui.setup.OptionsDialog;
import app.ui.setup.WeightChooserDialog;
import app.ui.setup.WeightPickerDialog;

/**
 * The day goal breakdown on the diary's goal page, after the calculator's goal (male, 30, 70 kg,
 * active: 2240 ml + 760 ml): each part changed through its row shows on the pie.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class DayGoalTest {

    /**
     * Returns the first fragment of the given type that the manager holds, or fails with the
     * type's name, so a tap that opened nothing stops the test right here.
     */
    static <T extends DialogFragment> T shown(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Taps a row of the breakdown that edits an amount: its amount dialog, shown. */
    static WeightChooserDialog amountDialog(DayGoalFragment goal, View row) {
        // The idle call lets the dialog's fragment transaction run, because shown only looks at
        // fragments that have already been added.
        row.performClick();
        idle();
        return shown(goal.getParentFragmentManager(), WeightChooserDialog.class);
    }

    /**
     * Works only for dialogs built as androidx AlertDialog. The idle call lets the button's
     * effect, such as a stored amount, land before the caller checks it.
     */
    static void press(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void lifestyleChosenInItsDialogChangesThePie() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        goal.itemLifestyleView.performClick();
        idle();
        LifestyleChooserDialog dialog = shown(goal.getParentFragmentManager(), LifestyleChooserDialog.class);
        ListView list = dialog.getDialog().findViewById(R.id.choose_list);
        // the row shows what the level adds
        assertEquals("1.12", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.amount)).getText().toString());
        shadowOf(list).performItemClick(3);
        idle();
        // very active: half of the 2240 ml on top
        assertEquals(3360000000L, GoalScreens.pieGoal(main));
        // today's change is today's alone: tomorrow keeps the level that was (active)
        String tomorrow = DateKeys.toKey(new DateTime().plusDays(1).withTimeAtStartOfDay());
        // The level stored under tomorrow's key is still the unchanged one.
        assertEquals(30L, GoalScreens.stored("lfstl/" + tomorrow));
    }

    @Test
    public void weightPickedChangesThePie() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        goal.stepRow.performClick();
        idle();
        WeightPickerDialog dialog = shown(goal.getParentFragmentManager(), WeightPickerDialog.class);
        ((NumberPicker) dialog.getDialog().findViewById(R.id.weight_picker)).setValue(80);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // 80 kg: 2560 ml, active: 870 ml
        assertEquals(3430000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void typedSumOverridesTheParts() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        WeightChooserDialog dialog = amountDialog(goal, goal.itemSumView);
        // Typing 2800 in this metric setup means 2800 ml, which replaces the 3000 ml that the
        // parts add up to.
        dialog.input.setText("2800");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2800000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void weatherPickedAddsToThePie() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        goal.itemWeatherView.performClick();
        idle();
        OptionsDialog dialog = shown(goal.getParentFragmentManager(), OptionsDialog.class);
        // Option 0 is hot, and its row shows the 670 ml it adds, which is 672 ml rounded.
        assertEquals("670", ((TextView) dialog.listView.getAdapter().getView(0, null, dialog.listView).findViewById(R.id.amount)).getText().toString());
        shadowOf(dialog.listView).performItemClick(0);
        idle();
        // hot: 30 % of 2240 ml
        assertEquals(3670000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void automaticWeatherIsLockedWithoutPro() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        goal.itemWeatherView.performClick();
        idle();
        OptionsDialog dialog = shown(goal.getParentFragmentManager(), OptionsDialog.class);
        ((CompoundButton) dialog.getDialog().findViewById(R.id.options_auto_switch_goal)).setChecked(true);
        assertEquals(View.VISIBLE, dialog.proLock.getVisibility());
        assertEquals(main.getString(R.string.common_details),
                ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The details button leads to the subscription screen.
        nextStarted(SubscribeActivity.class);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming anyway leaves the goal at 3000 ml, so no weather amount was added.
        assertEquals(3000000000L, GoalScreens.pieGoal(main));
    }

    /** The calculator opened from the breakdown's weight-and-age row, filled in and finished. */
    static void calculateFromBreakdown(DayGoalFragment goal, int gender, String age, String kg, int lifestyle) {
        // The weight-and-age row opens the calculator activity, which is built from the intent it
        // started.
        goal.itemWeightAndAgeView.performClick();
        idle();
        Intent started = nextStarted(ElteRenActivity.class);
        ElteRenActivity calc = Robolectric.buildActivity(ElteRenActivity.class, started).setup().get();
        calc.findViewById(gender).performClick();
        idle();
        GoalScreens.enter(calc, age);
        GoalScreens.enter(calc, kg);
        calc.findViewById(lifestyle).performClick();
        idle();
        calc.findViewById(R.id.fragment_elteren_finish_finishbtn).performClick();
        idle();
        // The finish button ends the calculator, and the breakdown then shows its result.
        assertTrue(calc.isFinishing());
    }

    @Test
    public void calculatorFromTheBreakdownEditsTodaysGoal() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        calculateFromBreakdown(GoalScreens.goalPage(main), R.id.fragment_elteren_gender_male, "30", "80",
                R.id.fragment_elteren_lifestyle_active);
        // These inputs match the picked 80 kg case, so the result is the same 3430 ml.
        assertEquals(3430000000L, GoalScreens.pieGoal(main));
    }

    /** A goal calculated from the breakdown replaces the quick goal's fixed 2 L. */
    @Test
    public void calculatedGoalReplacesAFixedOne() {
        MainActivity main = AppTestSupport.startWithIntroAndGoalDone();
        calculateFromBreakdown(GoalScreens.goalPage(main), R.id.fragment_elteren_gender_female, "38", "70",
                R.id.fragment_elteren_lifestyle_normal);
        // 70 kg at 38: 35 ml/kg, 4/5 drunk: 1960 ml; normal adds 330 ml
        assertEquals(2290000000L, GoalScreens.pieGoal(main));
    }

    /** The profile line names the gender chosen in the calculator that the breakdown opened. */
    @Test
    public void profileLineNamesTheGenderChosen() {
        DayGoalFragment goal = GoalScreens.goalPage(GoalScreens.startWithCalculatedGoal());
        calculateFromBreakdown(goal, R.id.fragment_elteren_gender_female, "38", "70", R.id.fragment_elteren_lifestyle_normal);
        // The sum row's hint shows the gender and age entered in the calculator.
        assertEquals("Woman, 38", goal.sumRowHint.getText().toString());
    }

    @Test
    public void birthdayChangedInTheProfileChangesThePie() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        // The alternate sum row opens the profile screen.
        goal.sumRowAlt.performClick();
        idle();
        PrefActivityProfile profile = Robolectric.buildActivity(PrefActivityProfile.class,
                nextStarted(PrefActivityProfile.class)).setup().get();
        idle();
        androidx.preference.PreferenceFragmentCompat page = (androidx.preference.PreferenceFragmentCompat)
                GoalScreens.find(profile.getSupportFragmentManager(), androidx.preference.PreferenceFragmentCompat.class);
        page.findPreference(profile.getString(R.string.pref_key_profile_birthday)).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // January 1st sixty years back gives an age of 60 on any day of this year; month 0 is
        // January for DatePickerDialog.
        picker.updateDate(new DateTime().getYear() - 60, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 60: 30 ml/kg of 70 kg, 4/5 drunk: 1680 ml, active: 570 ml
        assertEquals(2250000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void typedLifestyleAmountReplacesItsPart() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        WeightChooserDialog dialog = amountDialog(goal, goal.lifestyleAmountItem);
        dialog.input.setText("500");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // 2240 + 500 = 2740 ml: the typed 500 ml takes the place of the 760 ml active part.
        assertEquals(2740000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void amountDialogRefusesAnEmptyOrZeroAmount() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        DayGoalFragment goal = GoalScreens.goalPage(main);
        WeightChooserDialog dialog = amountDialog(goal, goal.itemSumView);
        // An empty field and a zero both leave the dialog open with the not-positive error.
        for (String typed : new String[] { "", "0" }) {
            dialog.input.setText(typed);
            press(dialog, DialogInterface.BUTTON_POSITIVE);
            assertTrue(dialog.getDialog().isShowing());
            assertEquals(main.getString(R.string.number_editor_error_not_positive), dialog.errorView.getText().toString());
        }
        // Nothing was stored, so the pie keeps the calculated 3000 ml.
        assertEquals(3000000000L, GoalScreens.pieGoal(main));
    }

    @Test
    public void goalChangedFromTheSettingsShowsOnThePie() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        // Settings is built on its own, while the main activity stays alive to be checked at the
        // end.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        root.findPreference(settings.getString(R.string.key_pref_root_daily_target)).performClick();
        // The daily target row starts its screen for a result, so the request is read from the
        // shadow's results list.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1030, request.requestCode);
        PrefActivityCurrentTarget target = Robolectric.buildActivity(PrefActivityCurrentTarget.class, request.intent).setup().get();
        idle();
        WeightChooserDialog dialog = amountDialog(target.goalFragment, target.goalFragment.itemSumView);
        dialog.input.setText("3100");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The target screen reports the change to its caller through an OK result with
        // daily.target.changed set.
        assertEquals(Activity.RESULT_OK, shadowOf(target).getResultCode());
        assertTrue(shadowOf(target).getResultIntent().getBooleanExtra("daily.target.changed", false));
        // Under en-GB, thousands are grouped with a comma.
        assertEquals("3,100", target.goalFragment.txtViewValueSum.getText().toString());
        // The main activity's pie also picks up the stored 3100 ml.
        assertEquals(3100000000L, GoalScreens.pieGoal(main));
    }
}
