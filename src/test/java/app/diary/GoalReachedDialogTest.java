/*
 * Logs glasses through the full intake round trip until the day's goal is crossed, with the user's
 * achievement popups switched off. It then checks the goal-reached dialog the pie page shows, its
 * star animation and its share button. It also checks the rating dialogs that follow, which are
 * found by tag in the activity's fragment manager. The last case moves the stored first-use day
 * back to stand for days in use passing.
 */
package app.diary;

import static app.diary.DiaryTestSupport.drinkFromDiary;
import static app.diary.DiaryTestSupport.frames;
import static app.diary.DiaryTestSupport.goal;
import static app.diary.DiaryTestSupport.pie;
import static app.diary.DiaryTestSupport.shownDay;
import static app.diary.DiaryTestSupport.startDiary;
import static app.diary.DiaryTestSupport.storeCupSize;
import static app.diary.DiaryTestSupport.user;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrano.hydrocoach.R;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import app.prefs.AppPreferences;
import app.units.AmountFormatter;
import app.units.UnitType;

/** The drink that reaches the day's goal shows the goal-reached dialog: stars, OK and share. */
@RunWith(RobolectricTestRunner.class)
public class GoalReachedDialogTest {
    /** A user who switched the achievement popups off, with a glass of half the goal plus a bit. */
    private static ActivityController<MainActivity> startWithHalfGoalGlass() {
        ActivityController<MainActivity> main = startDiary();
        user().child("prf").child("flg").child("achievementsPopupEnabled").setValue(false);
        // With integer division, goal / 2 × 2 is at least goal - 1. So one glass stays below the
        // goal, and two glasses reach at least goal - 1 + 2000000, above it.
        storeCupSize("glass", goal() / 2 + 1000000L);
        return main;
    }

    private static GoalReachedDialog dialogOf(MainActivity main) {
        // The dialog lives in the pie's parent fragment manager under the tag goal-reached-frag;
        // null means it is not shown.
        return (GoalReachedDialog) pie(shownDay(main)).getParentFragmentManager().findFragmentByTag("goal-reached-frag");
    }

    @Test
    public void reachingTheGoalShowsTheStarsAndOkShares() {
        ActivityController<MainActivity> main = startWithHalfGoalGlass();
        drinkFromDiary(main);
        assertNull(dialogOf(main.get()));

        drinkFromDiary(main);
        GoalReachedDialog dialog = dialogOf(main.get());
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        // The frames let the star animation finish at full scale.
        frames(1000);
        for (View star : new View[] { dialog.star1, dialog.star2, dialog.star3, dialog.star4, dialog.star5 }) {
            assertEquals(1f, star.getScaleX(), 0.001f);
        }

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        AmountFormatter amounts = new AmountFormatter(UnitType.US);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text holds the two-glass intake and the goal, both formatted in US units.
        assertTrue(text, text.contains(amounts.format(2 * (goal() / 2 + 1000000L))));
        assertTrue(text, text.contains(amounts.format(goal())));
        // Sharing closes the dialog and sets the stored launch count to 1.
        assertNull(dialogOf(main.get()));
        assertEquals(1, app.prefs.AppPreferences.getInstance(main.get()).sharedPreferences.getInt("goalReachedLaunchCount", 0));
    }

    @Test
    public void onlyTheDrinkThatCrossesTheGoalCounts() {
        ActivityController<MainActivity> main = startWithHalfGoalGlass();
        drinkFromDiary(main);
        drinkFromDiary(main);
        GoalReachedDialog dialog = dialogOf(main.get());
        dialog.getDialog().cancel();
        idle();

        // A third glass while already past the goal shows no dialog, since only the crossing drink
        // triggers it.
        drinkFromDiary(main);
        assertNull(dialogOf(main.get()));
        assertFalse(pie(shownDay(main.get())).pie.amount < goal());
    }

    private static DialogFragment shown(MainActivity main, String tag) {
        // Unlike dialogOf, this looks dialogs up in the activity's own fragment manager.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Days in use go on: the user's first use moves back by the given days. */
    private static void daysLater(MainActivity main, int days) {
        SharedPreferences prefs = AppPreferences.getInstance(main).sharedPreferences;
        // A missing firstUseDay reads as 0. commit writes synchronously, so the next check sees
        // the new value.
        prefs.edit().putLong("firstUseDay", prefs.getLong("firstUseDay", 0) - TimeUnit.DAYS.toMillis(days)).commit();
    }

    /**
     * The rating funnel after a goal reached: the like dialog, yes to the rating dialog; the next
     * offer waits 3 days in use (here after the achievement popup), no to the feedback dialog; no
     * third offer.
     */
    @Test
    public void afterTheGoalTheLikeDialogIsOfferedTwiceAtMost() {
        ActivityController<MainActivity> main = startWithHalfGoalGlass();
        drinkFromDiary(main);
        drinkFromDiary(main);
        dialogOf(main.get()).getDialog().cancel();
        idle();
        // Cancelling the goal dialog brings up the like dialog, and yes replaces it with the
        // rating dialog.
        shown(main.get(), "like_app_dialog").getDialog().findViewById(R.id.like_app_button_yes).performClick();
        idle();
        assertNull(shown(main.get(), "like_app_dialog"));
        shown(main.get(), "rating_dialog").getDialog().cancel();
        idle();

        PromoPurchase pie = pie(shownDay(main.get()));
        // Request 1101 with RESULT_OK is the returning achievement popup. It comes too soon after
        // the first offer, so no like dialog shows.
        pie.onActivityResult(1101, Activity.RESULT_OK, null);
        idle();
        assertNull(shown(main.get(), "like_app_dialog"));

        daysLater(main.get(), 3);
        pie.onActivityResult(1101, Activity.RESULT_OK, null);
        idle();
        // Three days later the offer returns, and no leads to the feedback dialog.
        shown(main.get(), "like_app_dialog").getDialog().findViewById(R.id.like_app_button_no).performClick();
        idle();
        assertTrue(shown(main.get(), "feedback_dialog").getDialog().isShowing());
        shown(main.get(), "feedback_dialog").getDialog().cancel();
        idle();

        daysLater(main.get(), 3);
        pie.onActivityResult(1101, Activity.RESULT_OK, null);
        idle();
        // After the second offer no third one shows, even three more days on.
        assertNull(shown(main.get(), "like_app_dialog"));
    }
}
