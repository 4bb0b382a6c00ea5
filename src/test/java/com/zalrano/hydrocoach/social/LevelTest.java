/*
 * Checks level achievements, which count reached daily goals under the user's prf/flg node.
 * storeJug writes a cup large enough to pass the goal with one drink, and drinkTheJug goes from
 * the diary's add bar through the intake screen and hands its result back to the main screen.
 * Depending on the goal counts set before the drink, the tests then expect the achievement popup
 * or the goal-reached dialog; the last test reads the levels list from the drawer without
 * drinking.
 */
package com.zalrano.hydrocoach.social;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.database.DatabaseClient;
import app.diary.DiaryPagerFragment;
import app.diary.DiaryFragment;
import app.diary.GoalReachedDialog;
import levels.LevelsFragment;

/**
 * Levels are counted in reached daily goals: the achievement popup after a drink that reaches the
 * day's goal, and the drawer's levels section.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {

    /** The user's cup of 2.1 l (more than the day's goal of 70 fl oz), stored as the app stores cups. */
    static void storeJug() {
        // The cup is written as a plain map of fields under users/<uid>/cps/jug, so the intake
        // screen can select it by the id jug.
        Map<String, Object> cup = new HashMap<>();
        cup.put("id", "jug");
        cup.put("title", "Jug");
        cup.put("amount", 2100000000L);
        cup.put("hydrationFactor", 100);
        cup.put("cupTypeId", 3050);
        cup.put("cupThemeId", 10);
        DatabaseClient.getRoot().child("users/" + SocialSupport.uid() + "/cps/jug").setValue(cup);
        idle();
    }

    /** The diary's "add" bar, the intake screen's add button, back to the diary and its pie. */
    static void drinkTheJug(MainActivity main) {
        // The diary sits in the main_content container; the bottom bar of its current page starts
        // the intake screen.
        DiaryFragment diary = (DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        ((DiaryPagerFragment) diary.getCurrentPage()).bottomView.performClick();
        idle();
        Intent intakeIntent = nextStarted(IntakeActivity.class);
        SocialSupport.covered(main, () -> {
            // Robolectric does not start activities by itself: the intent recorded by nextStarted
            // is built into a real IntakeActivity here.
            IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, intakeIntent).setup().get();
            idle();
            // The jug must be the selected cup, or the add would log another cup's amount.
            assertEquals("jug", intake.selectedCupId);
            intake.addButton.performClick();
            // The main looper is advanced by a second so work posted by the add runs before the
            // finish check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            idle();
            assertTrue(intake.isFinishing());
            // The intake's result code and data are passed to the main screen by hand, since
            // Robolectric does not deliver results between separately built activities.
            shadowOf(main).receiveResult(intakeIntent, shadowOf(intake).getResultCode(), shadowOf(intake).getResultIntent());
        });
        // Two more seconds on the main looper let the main screen act on the intake's result.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        idle();
    }

    @Test
    public void theFirstGoalReachedOpensTheAchievementOfItsLevel() {
        MainActivity main = startWithIntroAndGoalDone();
        storeJug();

        drinkTheJug(main);

        Intent popupIntent = nextStarted(AchievementDialogActivity.class);
        // With no goals counted before, this drink is the first reached goal, so the popup is
        // started with a count of 1.
        assertEquals(1, popupIntent.getIntExtra(AchievementDialogActivity.EXTRA_GOALS, 0));
        AchievementDialogActivity popup = Robolectric.buildActivity(AchievementDialogActivity.class, popupIntent).setup().get();
        assertEquals(popup.getString(R.string.achievement_popup_text, 1),
                ((TextView) popup.findViewById(R.id.achievement_text)).getText().toString());
        popup.findViewById(R.id.achievement_close).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        // After the close, 1 is stored as the last shown count; the database returns whole numbers
        // as Long, hence 1L.
        assertEquals(1L, SocialSupport.stored("users/" + SocialSupport.uid() + "/prf/flg/lastShownGoalsReachedForAchievement"));
    }

    /** A goal count that unlocks no level (4 lies between the steps 3 and 5): the goal-reached dialog instead. */
    @Test
    public void aGoalCountBetweenTheStepsShowsNoAchievement() {
        MainActivity main = startWithIntroAndGoalDone();
        Map<String, Object> flags = new HashMap<>();
        flags.put("users/" + SocialSupport.uid() + "/prf/flg/totalGoalsReachedForAchievement", 3);
        flags.put("users/" + SocialSupport.uid() + "/prf/flg/lastShownGoalsReachedForAchievement", 3);
        DatabaseClient.getRoot().updateChildren(flags);
        storeJug();

        drinkTheJug(main);

        assertEquals(4L, SocialSupport.stored("users/" + SocialSupport.uid() + "/prf/flg/totalGoalsReachedForAchievement"));
        // No activity is started at all, so neither the popup nor any other screen opens.
        assertNull(shadowOf(main).getNextStartedActivity());
        DiaryFragment diary = (DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        DiaryPagerFragment day = (DiaryPagerFragment) diary.getCurrentPage();
        boolean goalDialogShown = false;
        // Looks up the dialog's tag in the manager holding the day page's children; the flag stays
        // false when the day page has no child fragments.
        for (androidx.fragment.app.Fragment page : day.getChildFragmentManager().getFragments()) {
            goalDialogShown |= page.getParentFragmentManager().findFragmentByTag("goal-reached-frag") instanceof GoalReachedDialog;
        }
        assertTrue(goalDialogShown);
    }

    /** Three goals reached: the levels section from the drawer shows level 4, and an achievement row opens its screen. */
    @Test
    public void theLevelsSectionListsTheUsersLevelAndOpensAnAchievement() {
        MainActivity main = startWithIntroAndGoalDone();
        DatabaseClient.getRoot().child("users/" + SocialSupport.uid() + "/prf/flg/totalGoalsReachedForAchievement").setValue(3);
        idle();

        main.drawer.setSelection(30, true);
        idle();
        LevelsFragment levels = (LevelsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        RecyclerView list = levels.recyclerView;
        // The first row shows the current level; with 3 goals and the next step at 5, the
        // description reports 5 − 3 = 2 goals to go.
        assertEquals("LEVEL 4", ((TextView) list.getChildAt(0).findViewById(R.id.level_label)).getText().toString());
        assertEquals(main.getString(R.string.level_goals_to_next, "2"),
                ((TextView) list.getChildAt(0).findViewById(R.id.level_desc)).getText().toString());
        assertEquals(9, levels.adapter.getItemCount());

        // The third row's click container starts AchievementActivity with achievement id 1 in its
        // extra.
        list.getChildAt(2).findViewById(R.id.level_click_container).performClick();
        assertEquals(1, nextStarted(AchievementActivity.class).getIntExtra(AchievementActivity.EXTRA_ACHIEVEMENT_ID, 0));
    }
}
