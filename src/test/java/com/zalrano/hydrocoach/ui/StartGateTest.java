/*
 * Checks where MainActivity sends a user at launch. With Play services installed and no first run
 * done, it starts the intro and finishes itself. Without Play services it shows a dialog, starts
 * nothing and stays open. After startWithIntroAndGoalDone it is the full main screen with its
 * drawer, toolbar and diary fragment.
 */
package com.zalrano.hydrocoach.ui;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.installPlayServices;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.diary.DiaryFragment;

/** The start gate: a fresh start goes to the intro; after intro and goal the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {
    @Test
    public void freshStartGoesToTheIntro() {
        installPlayServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        nextStarted(IntroActivity.class);
        // Both checks are needed: a gate that started the intro but stayed open would pass the
        // first alone.
        assertTrue(main.isFinishing());
    }

    /** Without Play services the gate shows its dialog and goes no further. */
    @Test
    public void withoutPlayServicesTheGateStaysOnItsDialog() {
        // installPlayServices is not called, so the package manager has no Play services package,
        // and that is what stops the gate.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void afterIntroAndGoalTheMainScreenOpens() {
        MainActivity main = startWithIntroAndGoalDone();
        assertFalse(main.isFinishing());
        assertTrue(main.initialized);
        // Drawer items 20 and 41 are present only once the main screen is initialized; 41 is the
        // team tab that TeamTest opens.
        assertNotNull(main.drawer.getDrawerItem(20));
        assertNotNull(main.drawer.getDrawerItem(41));
        assertTrue(main.binding.toolbar.isShown());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DiaryFragment);
    }
}
