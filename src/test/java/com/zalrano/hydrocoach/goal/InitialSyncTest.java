/*
 * Covers the first sync after a guest signs in, starting from a guest whose first run stored a
 * calculated 3000 ml goal. InitialSyncActivity is built from the intent the sign-in screen hands
 * over. Once the looper is idle, the user must no longer be anonymous, the pending-sync flag must
 * be cleared, and the goal must show on a newly opened main screen. The second test sets the
 * pending flag itself and shows that a plain main-screen start finishes at once and starts the
 * sync screen.
 */
package com.zalrano.hydrocoach.goal;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.prefs.AppPreferences;

/** The first sync after signing in: the guest's nodes merged into the account, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class InitialSyncTest {

    @Test
    public void guestsGoalIsMergedAndTheMainScreenOpens() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        // what the sign-in screen hands over (sign-in itself is a stand-in)
        InitialSyncActivity sync = Robolectric.buildActivity(InitialSyncActivity.class,
                InitialSyncActivity.newIntent(main, new AuthCredential("google.com", "ann@example.com", "Ann"))).setup().get();
        idle();
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertTrue(sync.isFinishing());
        assertFalse(AppPreferences.getInstance(main).isInitialSyncPending());
        // Nothing is left under the node at path i after the merge.
        assertNull(GoalScreens.stored("i"));
        // CLEAR_TOP: the main screen below is ended and opened anew
        GoalScreens.firstRunMain.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        idle();
        // The new main screen still shows the first run's goal, so it came through the merge.
        assertEquals(3000000000L, GoalScreens.pieGoal(next));
    }

    @Test
    public void syncLeftPendingIsFinishedOnTheNextStart() {
        MainActivity main = GoalScreens.startWithCalculatedGoal();
        GoalScreens.firstRunMain.pause().stop().destroy();
        // the app was ended while a sync ran (the sync screen had set the flag)
        AppPreferences.getInstance(main).setInitialSyncPending(true);
        // Built with no intent, the main screen acts as the start gate; with the flag set it
        // finishes immediately.
        ActivityController<MainActivity> gate = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(gate.get().isFinishing());
        gate.pause().stop().destroy();
        // The sync screen is built from the intent the gate started, and idling lets it complete
        // and clear the flag.
        Robolectric.buildActivity(InitialSyncActivity.class, nextStarted(InitialSyncActivity.class)).setup();
        idle();
        assertFalse(AppPreferences.getInstance(main).isInitialSyncPending());
        MainActivity next = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        idle();
        assertEquals(3000000000L, GoalScreens.pieGoal(next));
    }
}
