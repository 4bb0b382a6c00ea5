/*
 * Takes a new user through the intro and quick goal with the recommended goal accepted, via
 * startWithIntroAndGoalDone. The pie must then show 2000 ml, and today's trgt entry must mark its
 * sum as static.
 */
package com.zalrano.hydrocoach.goal;

import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertEquals;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

import app.dates.DateKeys;

/** Quick goal as the start gate routes to it after the intro: the recommended goal, taken. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class QuickGoalTest {

    @Test
    public void recommendedGoalIsStoredAsFixedAndShownOnThePie() {
        MainActivity main = startWithIntroAndGoalDone();
        assertEquals(2000000000L, GoalScreens.pieGoal(main));
        Map<?, ?> stored = (Map<?, ?>) GoalScreens.stored("trgt/" + DateKeys.toKey(new DateTime().withTimeAtStartOfDay()));
        // The value is read from the stored map of today's goal, where true is expected.
        assertEquals(true, stored.get("sumAmountIsStatic"));
    }
}
