/*
 * Opens the cup catalogue from the intake screen of a started app and checks choosing and locking.
 * A free cup chosen from the grid closes the catalogue and starts CupActivity, whose done button
 * stores the new cup size under the user's cps node. A pro cup or pro theme shows the lock view
 * and starts nothing.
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

import android.view.View;

import com.zalrano.hydrocoach.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;


/** The themed cup catalogue, opened by "new cup" of IntakeActivity. */
@RunWith(RobolectricTestRunner.class)
public class CupsActivityTest {
    private CupsActivity openCatalogue() {
        IntakeActivity intake = openIntake(startApp());
        intake.findViewById(R.id.intake_new_cup).performClick();
        // The catalogue is built from the intent that the new cup button started, which
        // nextStarted checks.
        return Robolectric.buildActivity(CupsActivity.class, nextStarted(CupsActivity.class)).setup().get();
    }

    @Test
    public void aChosenCupBecomesANewCupSize() {
        CupsActivity cups = openCatalogue();
        tap(grid(cups), positionOf(3050));
        assertTrue(cups.isFinishing());
        CupActivity cup = Robolectric.buildActivity(CupActivity.class, nextStarted(CupActivity.class)).setup().get();
        cup.findViewById(R.id.cup_done).performClick();
        idle();

        Map<?, ?> stored = (Map<?, ?>) read(userRef().child("cps"));
        assertEquals(1, stored.size());
        Map<?, ?> cupSize = (Map<?, ?>) stored.values().iterator().next();
        assertEquals(3050L, cupSize.get("cupTypeId"));
        assertEquals(10L, cupSize.get("cupThemeId"));
        // The stored amount equals the cup's maxAmountMetro, so a cup taken from the catalogue
        // starts at its full size.
        assertEquals(cupSize.get("maxAmountMetro"), cupSize.get("amount"));
    }

    /** Billing answers unpaid: a pro theme and the pro cups of the basic theme show the lock. */
    @Test
    public void proCupsAreLockedForAnUnpaidUser() {
        CupsActivity cups = openCatalogue();
        tap(grid(cups), positionOf(1010));
        assertEquals(View.VISIBLE, cups.lockView.getVisibility());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // The lock is hidden before the tab change, so the lock seen next comes from selecting the
        // pro theme and not from the first tap.
        cups.hideLock();
        cups.tabLayout.getTabAt(1).select();
        idle();
        assertEquals(View.VISIBLE, cups.lockView.getVisibility());
        tap(grid(cups), positionOf(3050));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(!cups.isFinishing());
    }
}
