package com.zalrano.hydrocoach.settings;

import static com.zalrano.hydrocoach.settings.SettingsScreens.click;
import static com.zalrano.hydrocoach.settings.SettingsScreens.stored;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.ui.pref.SettingsActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.dates.DateKeys;

/**
 * Drawer -> settings -> Achievements: the popup switch and checking the reached goals again
 * (through an AchievementChecker: day totals by TaggedValue, goals by MultiTypeDispatcher type 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementsSettingsTest {
    @Test
    public void popupSwitchAndRecheckAreStored() {
        SettingsScreens.start();
        // Test data: today's intake is above the goal of 70 fl oz; of the two days before, under a
        // goal of 500 ml set three days ago, one reached it and one did not.
        DateTime today = new DateTime();
        SettingsScreens.storeForUser("drnk-i/" + DateKeys.toKey(today), 2100000000L);
        SettingsScreens.storeForUser("trgt-i/" + DateKeys.toKey(today.minusDays(3)), 500000000L);
        SettingsScreens.storeForUser("drnk-i/" + DateKeys.toKey(today.minusDays(2)), 600000000L);
        SettingsScreens.storeForUser("drnk-i/" + DateKeys.toKey(today.minusDays(1)), 400000000L);
        SettingsActivity settings = SettingsScreens.reopen();
        click(settings, R.string.key_pref_root_achievements);
        click(settings, R.string.key_show_achievements);
        assertEquals(false, stored("prf/flg/achievementsPopupEnabled"));

        click(settings, R.string.key_recheck_achievements);
        Intent check = nextStarted(AchievementCheckerActivity.class);
        ActivityController<AchievementCheckerActivity> checker = Robolectric.buildActivity(AchievementCheckerActivity.class, check).setup();
        checker.get().button.performClick();
        idle();
        assertEquals(2L, stored("prf/flg/totalGoalsReachedForAchievement"));
        assertEquals(Activity.RESULT_OK, shadowOf(checker.get()).getResultCode());
        shadowOf(settings).receiveResult(check, Activity.RESULT_OK, null);
        idle();
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
    }
}
