/*
 * Checks the pie page, page 1 of a day, after drinks are logged. Drinks come either through the
 * full intake round trip of drinkFromDiary or are written straight to the database with logDrink.
 * The pie's amount, goal and double-ring flag are read from its view. Follow-ups such as the
 * achievement popup or the notification-permission request are read as activities started for
 * result, after frames have let the sweep finish.
 */
package app.diary;

import static app.diary.DiaryTestSupport.drink;
import static app.diary.DiaryTestSupport.drinkFromDiary;
import static app.diary.DiaryTestSupport.frames;
import static app.diary.DiaryTestSupport.goal;
import static app.diary.DiaryTestSupport.logDrink;
import static app.diary.DiaryTestSupport.pie;
import static app.diary.DiaryTestSupport.shownDay;
import static app.diary.DiaryTestSupport.startDiary;
import static app.diary.DiaryTestSupport.storeCupSize;
import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.installPlayServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.achievements.AchievementDialogActivity;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.runtime.AppConfig;

/** The pie page shows the day's intake against its goal; a new drink's follow-ups run after the sweep. */
@RunWith(RobolectricTestRunner.class)
public class DiaryPieTest {
    @Test
    public void aDrinkFromTheDiaryFillsThePieAndItsFirstGoalOpensTheAchievement() {
        ActivityController<MainActivity> main = startDiary();
        // One glass is the goal plus 1000000, so a single drink crosses the goal.
        storeCupSize("glass", goal() + 1000000L);

        drinkFromDiary(main);

        PromoPurchase pie = pie(shownDay(main.get()));
        assertEquals(goal() + 1000000L, pie.pie.amount);
        assertEquals(goal(), pie.pie.goal);
        assertEquals("1", pie.drinkLogsButton.getText().toString());
        // The tracker's last created drink id is null again once the follow-ups have run.
        assertNull(AppConfig.getTracker().lastCreatedDrinkId);
        ShadowActivity.IntentForResult popup = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(AchievementDialogActivity.class.getName(), popup.intent.getComponent().getClassName());
        // The achievement popup is started for result with achievement_goals set to 1.
        assertEquals(1, popup.intent.getIntExtra("achievement_goals", 0));
    }

    @Test
    public void theTotalCountsEachDrinkWithItsHydrationFactor() {
        MainActivity main = startDiary().get();
        DiaryPagerFragment today = shownDay(main);
        long now = System.currentTimeMillis();
        logDrink(today.getDiaryDay(), drink("Water", 1000000000L, 100, now), 1000000000L);
        // Totals are passed already weighted: 1000000000 + 500000000 × 80 / 100 = 1400000000.
        logDrink(today.getDiaryDay(), drink("Coffee", 500000000L, 80, now), 1400000000L);
        frames(1000);

        PromoPurchase pie = pie(today);
        assertEquals(1400000000L, pie.pie.amount);
        // The two ring assertions put the goal between 1400000000 and 2400000000: one ring below
        // it, two above it.
        assertFalse(pie.pie.doubleRing);
        assertEquals("47.3 fl oz", pie.amountText.getText().toString());

        // past the goal the pie shows a second ring
        logDrink(today.getDiaryDay(), drink("Water", 1000000000L, 100, now), 2400000000L);
        frames(1000);
        assertEquals(2400000000L, pie.pie.amount);
        assertTrue(pie.pie.doubleRing);
    }

    @Test
    public void withNotificationsOffTheDiaryAsksOnceForThem() {
        installPlayServices();
        // With notifications disabled, the first sweep after start asks for them through
        // ReminderPermissionActivity.
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        ActivityController<MainActivity> main = startDiary();
        frames(1000);
        ShadowActivity.IntentForResult asked = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(ReminderPermissionActivity.class.getName(), asked.intent.getComponent().getClassName());

        // the next sweep does not ask again
        DiaryPagerFragment today = shownDay(main.get());
        logDrink(today.getDiaryDay(), drink("Water", 300000000L, 100, System.currentTimeMillis()), 300000000L);
        frames(1000);
        ShadowActivity.IntentForResult next = shadowOf(main.get()).getNextStartedActivityForResult();
        // Some other activity may have been started for result; only a second permission request
        // fails the check.
        assertFalse(next != null && ReminderPermissionActivity.class.getName().equals(next.intent.getComponent().getClassName()));
    }
}
