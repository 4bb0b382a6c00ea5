/*
 * Drives the first-run goal calculator under Robolectric in the en-GB locale. GoalScreens helpers
 * open it from quick goal, fill in its pages and press Finish. Each test checks one of two things:
 * what a finished run leaves behind (the goal on today's diary pie and in the stored goal index),
 * or how a single page refuses input and stays put until a value passes. Goal amounts are compared
 * in millionths of a millilitre, so 3000 ml is 3000000000, and weights in grams. Pages move on
 * only after idle() drains the main looper, so most clicks are followed by it.
 */
package com.zalrano.hydrocoach.goal;

import static com.zalrano.hydrocoach.goal.GoalScreens.enter;
import static com.zalrano.hydrocoach.goal.GoalScreens.fillIn;
import static com.zalrano.hydrocoach.goal.GoalScreens.finishFirstRun;
import static com.zalrano.hydrocoach.goal.GoalScreens.openCalculatorFromQuickGoal;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.CustomGoalActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import java.time.Duration;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import app.dates.DateKeys;
import app.elteren.GoalInputFragment;
import app.units.UnitType;

/** The goal calculator as the first run reaches it: intro, quick goal's "calculate", its pages, finish. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class GoalCalculatorTest {

    /**
     * The same goal must appear on the pie and under trgt-i for the start of today, both as
     * 3000000000 (3000 ml).
     */
    @Test
    public void calculatedGoalIsStoredAndShownOnTheDiaryPie() {
        // 70 kg at 30: 40 ml/kg, 4/5 of it drunk: 2240 ml; active adds 34 %: 760 ml
        assertEquals(3000000000L, GoalScreens.pieGoal(GoalScreens.startWithCalculatedGoal()));
        // the index of goal days, by which the diary finds the goal of a past day
        assertEquals(3000000000L, GoalScreens.stored("trgt-i/" + DateKeys.toKey(new DateTime().withTimeAtStartOfDay())));
    }

    /** The count-up ends on the calculated goal with the label's own decimals. */
    @Test
    public void finishPageCountsUpToTheGoal() {
        // 50 kg at 30, active: 2140 ml
        ElteRenActivity calc = fillIn(openCalculatorFromQuickGoal(), "50");
        // Moves the main looper's clock on by one second so the finish page's count-up can reach
        // its end value before the label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 2140 ml is shown in litres with two decimals, giving "2.14 L".
        assertEquals("2.14 L", ((TextView) calc.findViewById(R.id.fragment_elteren_finish_mainvalbtn)).getText().toString());
    }

    /**
     * Taking the smaller preset on the finish page replaces the calculated goal, so the pie shows
     * 2000000000 (2000 ml) instead of the calculated amount.
     */
    @Test
    public void presetTakenInsteadIsStored() {
        ElteRenActivity calc = fillIn(openCalculatorFromQuickGoal(), "70");
        calc.findViewById(R.id.fragment_elteren_finish_smallervalbtn).performClick();
        assertEquals(2000000000L, GoalScreens.pieGoal(finishFirstRun(calc)));
    }

    /**
     * The custom button starts CustomGoalActivity for a result. Robolectric only records that
     * start, so the test builds the screen from the recorded intent and hands its result back to
     * the calculator by hand.
     */
    @Test
    public void customGoalTypedOnItsScreenIsStored() {
        ElteRenActivity calc = fillIn(openCalculatorFromQuickGoal(), "70");
        calc.findViewById(R.id.fragment_elteren_finish_customvalbtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(calc).getNextStartedActivityForResult();
        // receiveResult below finds this request again by its intent, so the same request.intent
        // must be passed back.
        assertEquals(10582, request.requestCode);
        CustomGoalActivity custom = Robolectric.buildActivity(CustomGoalActivity.class, request.intent).setup().get();
        // 2750 typed here comes back on the pie as 2750000000, the millilitre value scaled by a
        // million.
        custom.inputLayout.getEditText().setText("2750");
        custom.findViewById(R.id.custom_goal_save_goal).performClick();
        shadowOf(calc).receiveResult(request.intent, shadowOf(custom).getResultCode(), shadowOf(custom).getResultIntent());
        // Lets the calculator apply the returned goal before Finish is pressed.
        idle();
        assertEquals(2750000000L, GoalScreens.pieGoal(finishFirstRun(calc)));
    }

    /**
     * The screen is opened on its own with the US unit extra, not from the calculator, so only its
     * own validation is exercised.
     */
    @Test
    public void customGoalRefusesAnEmptyZeroOrTooLargeUsAmount() {
        CustomGoalActivity custom = Robolectric.buildActivity(CustomGoalActivity.class,
                new Intent().putExtra("customgoalactivity.unit", UnitType.US.value)).setup().get();
        // Empty, 0 and 1000 are each refused, and 999 passes below, so the US upper limit lies
        // between 999 and 1000.
        for (String typed : new String[] { "", "0", "1000" }) {
            custom.inputLayout.getEditText().setText(typed);
            custom.findViewById(R.id.custom_goal_save_goal).performClick();
            assertEquals(custom.getString(R.string.custom_goal_invalid_goal), custom.inputLayout.getError());
            // A refused value leaves the screen open as well as showing the error.
            assertFalse(custom.isFinishing());
        }
        custom.inputLayout.getEditText().setText("999");
        custom.findViewById(R.id.custom_goal_save_goal).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(custom).getResultCode());
    }

    /** Each typed value with the error it must show; the page stays until a value passes. */
    private static void assertRefused(ElteRenActivity calc, Object[][] refused) {
        TextInputLayout input = calc.findViewById(R.id.value_unit_switcher);
        // The current page is captured once; every refused entry must leave this same page shown,
        // which proves Next did not advance.
        Object page = calc.pages.get(calc.currentPage);
        for (Object[] c : refused) {
            enter(calc, (String) c[0]);
            assertEquals(page, calc.pages.get(calc.currentPage));
            // String.valueOf turns a missing error into "null", so an absent error fails the
            // comparison instead of throwing.
            assertEquals(calc.getString((Integer) c[1]), String.valueOf(input.getError()));
        }
    }

    /**
     * Male is clicked first because the age page follows the gender page. Ages 5 and 123 are
     * refused with their own messages, and 6 passes on to a GoalInputFragment page.
     */
    @Test
    public void agePageRefusesAnEmptyOrOutOfRangeAge() {
        ElteRenActivity calc = openCalculatorFromQuickGoal();
        calc.findViewById(R.id.fragment_elteren_gender_male).performClick();
        idle();
        assertRefused(calc, new Object[][] { { "", R.string.age_validation_no_input },
                { "5", R.string.age_validation_too_less }, { "123", R.string.age_validation_too_much } });
        enter(calc, "6");
        assertTrue(calc.pages.get(calc.currentPage) instanceof GoalInputFragment);
        // 6 is accepted and kept, so the lowest accepted age is 6.
        assertEquals(6, calc.age);
    }

    /**
     * The weight page is reached by entering age 30. In kilograms, 9 and 601 are refused and 600
     * passes.
     */
    @Test
    public void weightPageRefusesAnEmptyOrOutOfRangeWeight() {
        ElteRenActivity calc = openCalculatorFromQuickGoal();
        calc.findViewById(R.id.fragment_elteren_gender_male).performClick();
        idle();
        enter(calc, "30");
        assertRefused(calc, new Object[][] { { "", R.string.weight_validation_no_input },
                { "9", R.string.weight_validation_too_less }, { "601", R.string.weight_validation_too_much } });
        enter(calc, "600");
        // 600 kg is held as 600000, so getWeight reports grams.
        assertEquals(600000, calc.getWeight());
    }

    @Test
    public void weightPageTakesPoundsWithItsOwnLimitsAndWarnsOfAnUnusualWeight() {
        ElteRenActivity calc = openCalculatorFromQuickGoal();
        calc.findViewById(R.id.fragment_elteren_gender_male).performClick();
        idle();
        enter(calc, "30");
        // Switches the field's unit to pounds; the kilogram limits no longer apply.
        calc.findViewById(R.id.value_unit_second).performClick();
        assertRefused(calc, new Object[][] { { "19", R.string.weight_validation_too_less } });
        enter(calc, "700");
        assertEquals(UnitType.US, calc.weightUnit);
        // 700 lb at 453.6 g per lb is 317520 g, so pounds are converted to grams when entered.
        assertEquals(317520, calc.getWeight());
        // back on the page: the weight in lb, with the warning that it is unusual
        calc.backButton.performClick();
        idle();
        TextInputLayout input = calc.findViewById(R.id.value_unit_switcher);
        assertEquals("700", input.getEditText().getText().toString());
        // The notice is helper text, not an error, so 700 lb was let through while still being
        // flagged.
        assertEquals(calc.getString(R.string.weight_validation_warning_too_much), String.valueOf(input.getHelperText()));
    }
}
