/*
 * Writes a user's per-day goal, weight, lifestyle, weather and drinks straight into the database,
 * then swipes the diary to that day and checks what its pager host loaded. Loading comes in two
 * stages. isDataLoaded covers the target and drink total the pie needs. isAllDataLoaded follows
 * only once the day-goal page, page 0, is shown and asks for the remaining values. Other cases run
 * offline, where unanswered reads end by timeout. They also check that days before yesterday stay
 * locked until the stored pro flag is set, and that the first start indexes today's goal.
 */
package app.diary;

import static app.diary.DiaryTestSupport.diary;
import static app.diary.DiaryTestSupport.drink;
import static app.diary.DiaryTestSupport.goal;
import static app.diary.DiaryTestSupport.logDrink;
import static app.diary.DiaryTestSupport.pie;
import static app.diary.DiaryTestSupport.shownDay;
import static app.diary.DiaryTestSupport.startDiary;
import static app.diary.DiaryTestSupport.stored;
import static app.diary.DiaryTestSupport.swipeTo;
import static app.diary.DiaryTestSupport.user;
import static app.diary.DiaryTestSupport.waitUntil;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Measurement;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeightRecord;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dates.DateKeys;
import app.handler.DayRange;
import app.handler.DayRangeFactory;
import app.model.ActivityLevel;
import app.model.TemperatureCategory;
import app.runtime.AppConfig;
import app.wrapper.WeightReporter;

/** A day's target, weight, lifestyle, weather and drinks come from the user's nodes. */
@RunWith(RobolectricTestRunner.class)
public class DiaryDayLoadTest {
    private static DayRange day(int position) {
        // Turns a pager position into the app's DayRange for that day, built with the tracker's
        // reminder. Position 1998 is yesterday.
        return DayRangeFactory.forPosition(AppConfig.getTracker().getReminder(), position);
    }

    /** A goal stored as the day-goal page stores it (trgt/<day> and the index trgt-i/<day>). */
    private static void storeGoal(DayRange day, long sum) {
        Measurement goal = new Measurement();
        goal.setSumAmount(sum);
        goal.setSumAmountIsStatic(true);
        WeightReporter.report(day, goal, null);
        // Lets the write and its listeners finish before the caller goes on.
        idle();
    }

    @Test
    public void aPastDayShowsItsOwnValues() {
        MainActivity main = startDiary().get();
        DayRange yesterday = day(1998);
        // the goal set three days ago still holds yesterday
        storeGoal(day(1996), 1500000000L);
        com.bumptech.glide.d_2.t(yesterday, new WeightRecord(yesterday.day.getMillis(), 72000, null), null);
        user().child("lfstl").child(DateKeys.toKey(yesterday.day)).setValue(ActivityLevel.ACTIVE.code);
        com.bumptech.glide.c_2.t(yesterday, new WeatherRecord(yesterday.day, 31), null);
        // The totals passed are running sums with each amount scaled by its hydration factor
        // percent: 400000000, then 400000000 + 500000000 × 80 / 100 = 800000000.
        logDrink(yesterday, drink("Tea", 400000000L, 100, yesterday.day.plusHours(9).getMillis()), 400000000L);
        logDrink(yesterday, drink("Juice", 500000000L, 80, yesterday.day.plusHours(12).getMillis()), 800000000L);
        idle();

        swipeTo(diary(main).viewPager, 1998);
        DiaryPagerFragment host = shownDay(main);
        assertTrue(host.isDataLoaded());
        // Yesterday has no goal of its own, so the target comes from the goal stored at position
        // 1996.
        assertEquals(1500000000L, (long) host.getDailyTarget().getSumAmount());
        assertEquals(800000000L, host.getDrinkLogsTotal());
        // The pie shows yesterday's total against that carried-over target, not against today's
        // goal.
        assertEquals("27.1 fl oz", pie(host).amountText.getText().toString());
        assertEquals("of 50.7 fl oz", pie(host).goalText.getText().toString());

        // the day-goal page asks for the rest
        host.setCurrentPage(0, false);
        idle();
        // Only now, with page 0 shown, are weight, lifestyle and weather loaded.
        assertTrue(host.isAllDataLoaded());
        assertEquals(72000, (int) host.getActualWeight().getGram());
        assertEquals(ActivityLevel.ACTIVE, host.getLifestyle().getLifestyleCategory());
        assertEquals(31, (int) host.getWeather().getCelsius());
        DayGoalFragment goalPage = (DayGoalFragment) host.getPageAt(0);
        // The labels are the dumbbell string for ACTIVE and the temperature category's label for
        // 31 degrees Celsius.
        assertEquals(main.getString(R.string.e_dumbbell), goalPage.txtViewLabelTwoLifestyle.getText().toString());
        assertEquals(TemperatureCategory.fromCelsius(31).getLabel(main),
                goalPage.txtViewLabelTwoWeather.getText().toString());
    }

    @Test
    public void offlineTheValuesThatDoNotAnswerTimeOut() {
        MainActivity main = startDiary().get();
        DayRange yesterday = day(1998);
        storeGoal(yesterday, 1500000000L);
        com.bumptech.glide.d_2.t(yesterday, new WeightRecord(yesterday.day.getMillis(), 72000, null), null);
        FirebaseDatabase.getInstance().goOffline();
        idle();
        // The offline path under test needs child listeners in use; this assertion fails early if
        // the configuration differs.
        assertTrue(AppConfig.useChildListeners());

        swipeTo(diary(main).viewPager, 1998);
        DiaryPagerFragment host = shownDay(main);
        // no drink of the day answers: the load goes on after its timeout
        waitUntil(host::isDataLoaded);
        // With no drinks stored the total is zero, yet the goal written before going offline is
        // still read.
        assertEquals(0L, host.getDrinkLogsTotal());
        assertEquals(1500000000L, (long) host.getDailyTarget().getSumAmount());

        host.setCurrentPage(0, false);
        // waitUntil stops after 60 polls of 100 ms, about 6 seconds, without failing, so the next
        // assertion is what catches a load that never ends.
        waitUntil(host::isAllDataLoaded);
        assertTrue(host.isAllDataLoaded());
        assertEquals(72000, (int) host.getActualWeight().getGram());
        // Values never stored come back null once their timeouts pass instead of holding up the
        // load. The weight, written before going offline, is present.
        assertNull(host.getLifestyle());
        assertNull(host.getWeather());
        assertNull(host.getPregnancy());
        assertNull(host.getNursing());
    }

    @Test
    public void olderDaysStayLockedUntilPaid() {
        MainActivity main = startDiary().get();
        // The goal stored at position 1990 is the one later read on the unlocked day 1996.
        storeGoal(day(1990), 1500000000L);
        DiaryFragment diary = diary(main);

        swipeTo(diary.viewPager, 1998);
        // emptyView may be null, which counts as not shown.
        assertFalse(shownDay(main).emptyView != null && shownDay(main).emptyView.getVisibility() == View.VISIBLE);
        assertTrue(shownDay(main).isDataLoaded());

        swipeTo(diary.viewPager, 1997);
        DiaryPagerFragment locked = shownDay(main);
        // Two days back is locked: the empty view covers the page, the bottom bar is gone and no
        // data loads.
        assertEquals(View.VISIBLE, locked.emptyView.getVisibility());
        assertEquals(View.GONE, locked.bottomView.getVisibility());
        assertFalse(locked.isDataLoaded());
        locked.emptyView.findViewById(R.id.emptyGetAdFreeButton).performClick();
        idle();
        // The empty view's button starts the subscription screen.
        nextStarted(SubscribeActivity.class);

        // paid: the stored purchase flag opens every day
        user().child("prf").child("hasProFeatures").setValue(true);
        idle();
        swipeTo(diary.viewPager, 1996);
        DiaryPagerFragment open = shownDay(main);
        assertTrue(open.emptyView == null || open.emptyView.getVisibility() != View.VISIBLE);
        assertTrue(open.isDataLoaded());
        assertEquals(1500000000L, (long) open.getDailyTarget().getSumAmount());
    }

    @Test
    public void theFirstGoalIsIndexedForTheDaysAfterIt() {
        startDiary();
        // The first start stores its goal under trgt-i keyed by today's date, equal to the
        // tracker's current sum.
        assertEquals(goal(), stored("trgt-i/" + DateKeys.toKey(new org.joda.time.DateTime())));
    }
}
