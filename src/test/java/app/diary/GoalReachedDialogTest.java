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

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.units.AmountFormatter;
import app.units.UnitType;

/** Job 4: the drink that reaches the day's goal shows the goal-reached dialog: stars, OK and share. */
@RunWith(RobolectricTestRunner.class)
public class GoalReachedDialogTest {
    /** A user who switched the achievement popups off, with a glass of half the goal plus a bit. */
    private static ActivityController<MainActivity> startWithHalfGoalGlass() {
        ActivityController<MainActivity> main = startDiary();
        user().child("prf").child("flg").child("achievementsPopupEnabled").setValue(false);
        storeCupSize("glass", goal() / 2 + 1000000L);
        return main;
    }

    private static GoalReachedDialog dialogOf(MainActivity main) {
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
        assertTrue(text, text.contains(amounts.format(2 * (goal() / 2 + 1000000L))));
        assertTrue(text, text.contains(amounts.format(goal())));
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

        drinkFromDiary(main);
        assertNull(dialogOf(main.get()));
        assertFalse(pie(shownDay(main.get())).pie.amount < goal());
    }
}
