package com.zalrano.hydrocoach.goal;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.quickGoalAfterIntro;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.ElteRenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.diary.DayGoalFragment;
import app.diary.DiaryPagerFragment;
import app.diary.PromoPurchase;

/** The goal area's ways through the app: the first run's calculator, today's goal page and pie. */
final class GoalScreens {
    private GoalScreens() {
    }

    /** A new user through the intro, then quick goal's "calculate": the calculator, on its first page. */
    static ElteRenActivity openCalculatorFromQuickGoal() {
        quickGoalAfterIntro().findViewById(R.id.quick_goal_calculate).performClick();
        idle();
        return Robolectric.buildActivity(ElteRenActivity.class, nextStarted(ElteRenActivity.class)).setup().get();
    }

    /** Types into the page's field and presses Next. */
    static void enter(ElteRenActivity calc, String text) {
        ((TextInputLayout) calc.findViewById(R.id.value_unit_switcher)).getEditText().setText(text);
        calc.nextButton.performClick();
        idle();
    }

    /** Male, 30, the given weight in kg, active: the calculator on its finish page. */
    static ElteRenActivity fillIn(ElteRenActivity calc, String kg) {
        calc.findViewById(R.id.fragment_elteren_gender_male).performClick();
        idle();
        enter(calc, "30");
        enter(calc, kg);
        calc.findViewById(R.id.fragment_elteren_lifestyle_active).performClick();
        idle();
        return calc;
    }

    /** The main screen the first run ended in (to end it as a new task or CLEAR_TOP would). */
    static ActivityController<MainActivity> firstRunMain;

    /** Finish pressed on the first run's calculator: the main screen that follows. */
    static MainActivity finishFirstRun(ElteRenActivity calc) {
        calc.findViewById(R.id.fragment_elteren_finish_finishbtn).performClick();
        idle();
        firstRunMain = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        idle();
        return firstRunMain.get();
    }

    /** The calculator's own goal for male, 30, 70 kg, active (3000 ml) taken on the first run. */
    static MainActivity startWithCalculatedGoal() {
        return finishFirstRun(fillIn(openCalculatorFromQuickGoal(), "70"));
    }

    /** What the app stored under the signed-in user's node at path. */
    static Object stored(String path) {
        return AppTestSupport.read(AppTestSupport.user().child(path));
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            boolean otherDay = f instanceof DiaryPagerFragment && !isToday((DiaryPagerFragment) f);
            if (type.isInstance(f) && !otherDay) {
                return type.cast(f);
            }
            T inner = f.isAdded() && !otherDay ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static boolean isToday(DiaryPagerFragment day) {
        return day.diaryDay != null && day.diaryDay.range.containsNow();
    }

    /** Today's goal breakdown, the page above the pie, brought into view. */
    static DayGoalFragment goalPage(MainActivity main) {
        find(main.getSupportFragmentManager(), DiaryPagerFragment.class).setCurrentPage(0, false);
        idle();
        return find(main.getSupportFragmentManager(), DayGoalFragment.class);
    }

    /** The goal today's pie shows, brought into view. */
    static long pieGoal(MainActivity main) {
        find(main.getSupportFragmentManager(), DiaryPagerFragment.class).setCurrentPage(1, false);
        idle();
        return find(main.getSupportFragmentManager(), PromoPurchase.class).pie.goal;
    }
}
