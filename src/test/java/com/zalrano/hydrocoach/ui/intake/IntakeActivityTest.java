/*
 * Robolectric tests of logging a drink from the day page's bottom bar. Each test starts the app
 * and adds a cup size to the user's data; logDrink then opens the intake screen, taps that cup's
 * row and the add button, and hands the result back to the main screen. The tests check the stored
 * day total, the day page's sum, the pie text and the goals-reached flag.
 */
package com.zalrano.hydrocoach.ui.intake;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.repository.DiaryRepository;
import app.runtime.AppConfig;
import app.units.AmountFormatter;

/** Logging a drink from the day page's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class IntakeActivityTest {
    private final DateTime today = new DateTime().withTimeAtStartOfDay();

    /** The bottom bar, the cup, "add", and back on the day page. */
    private static void logDrink(ActivityController<MainActivity> main, String cup) {
        IntakeActivity intake = openIntake(main);
        cupRow(intake, cup).performClick();
        intake.findViewById(R.id.intake_add).performClick();
        idle();
        // The add button must finish the intake screen before backToMain passes its result code
        // and intent to the main screen.
        assertTrue(intake.isFinishing());
        backToMain(main, intake);
    }

    private static Object goalsReached() {
        return read(userRef().child("prf").child("flg").child("totalGoalsReachedForAchievement"));
    }

    @Test
    public void aLoggedDrinkRaisesTheDayTotalAndThePie() {
        ActivityController<MainActivity> main = startApp();
        logDrink(main, addCupSize("Glass", 250000000L, 100));

        assertEquals(Long.valueOf(250000000L), dayTotal(today));
        assertEquals(250000000L, dayPage(main.get()).getDrinkLogsTotal());
        // Expected text comes from the formatter for the tracker's unit type, so the check holds
        // for any unit setting.
        assertEquals(new AmountFormatter(AppConfig.getTracker().getUnitType()).format(250000000L), pieAmount(main.get()));
    }

    /** The drink that lifts the day's total exactly to the goal counts one goal reached; the next one does not. */
    @Test
    public void onlyTheDrinkThatReachesTheGoalCountsAGoalReached() {
        ActivityController<MainActivity> main = startApp();
        String cup = addCupSize("Glass", 250000000L, 100);
        long goal = AppConfig.getTracker().sumIntakeAmount();
        // Seeding goal minus one glass makes the next 250000000 drink land exactly on the goal,
        // e.g. goal 2000000000 seeds 1750000000.
        DiaryRepository.dayTotalRef(today).setValue(goal - 250000000L);
        idle();

        logDrink(main, cup);
        assertEquals(Long.valueOf(goal), dayTotal(today));
        assertEquals(1L, goalsReached());

        // This drink goes past the goal, yet the count must stay at 1.
        logDrink(main, cup);
        assertEquals(Long.valueOf(goal + 250000000L), dayTotal(today));
        assertEquals(1L, goalsReached());
    }
}
