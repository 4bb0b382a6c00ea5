/*
 * Drives the diary's day pager through a started main screen and checks that pager position,
 * toolbar title and shown date agree. Position 1999 is today and each step down is one day
 * earlier, so a day n days back sits at 1999 - n. Swipes, back presses, the title's date picker
 * and scrollToDay all move the same pager. The last case runs the main looper past a minute so
 * today's page redraws with data it was never told about.
 */
package app.diary;

import static app.diary.DiaryTestSupport.diary;
import static app.diary.DiaryTestSupport.pie;
import static app.diary.DiaryTestSupport.shownDay;
import static app.diary.DiaryTestSupport.startDiary;
import static app.diary.DiaryTestSupport.swipeTo;
import static app.diary.DiaryTestSupport.user;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Browsing the diary by day (pages 0..1999, today = 1999), the title's date picker, the minute refresh. */
@RunWith(RobolectricTestRunner.class)
public class DiaryBrowseTest {
    @Test
    public void swipingGoesDayByDayAndBackReturnsToToday() {
        MainActivity main = startDiary().get();
        DiaryFragment diary = diary(main);
        TextView title = (TextView) main.toolbarViews.titleView;
        // A fresh start lands on the last page, today, whose title is the relative word rather
        // than a date.
        assertEquals(1999, diary.viewPager.getCurrentItem());
        assertEquals("Today", title.getText().toString());

        swipeTo(diary.viewPager, 1998);
        DiaryPagerFragment yesterday = shownDay(main);
        // The page swiped to becomes the active one and holds the previous day at its start.
        assertTrue(yesterday.active);
        assertEquals(new DateTime().minusDays(1).withTimeAtStartOfDay(), yesterday.getDiaryDay().day);
        assertEquals("Yesterday", title.getText().toString());

        // Back from a past day returns the pager to today. frames lets the animated scroll settle
        // before the position is read.
        main.onBackPressed();
        DiaryTestSupport.frames(1000);
        assertEquals(1999, diary.viewPager.getCurrentItem());
        assertEquals("Today", title.getText().toString());
    }

    @Test
    public void titleOpensADatePickerThatMovesToThePickedDay() {
        MainActivity main = startDiary().get();
        ((TextView) main.toolbarViews.titleView).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        DateTime today = new DateTime();
        assertEquals(today.getDayOfMonth(), picker.getDatePicker().getDayOfMonth());

        DateTime picked = today.minusDays(40);
        // DatePicker months run 0 to 11 while Joda's run 1 to 12, hence the minus one.
        picker.updateDate(picked.getYear(), picked.getMonthOfYear() - 1, picked.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Forty days back is page 1999 - 40 = 1959.
        assertEquals(1999 - 40, diary(main).viewPager.getCurrentItem());
        assertEquals(picked.withTimeAtStartOfDay(), shownDay(main).getDiaryDay().day);
    }

    @Test
    public void pagesAndDatesMeetAtMidnight() {
        MainActivity main = startDiary().get();
        DiaryFragment diary = diary(main);
        DateTime midnight = new DateTime().withTimeAtStartOfDay();
        // Each pair is a day offset from today and its expected page: 0 gives 1999, -1 gives 1998,
        // and -1999 gives 0, the first page.
        int[][] cases = { { 0, 1999 }, { -1, 1998 }, { -1999, 0 } };
        for (int[] c : cases) {
            DateTime dayStart = midnight.plusDays(c[0]);
            // The day's last millisecond and then its first millisecond must land on the same
            // page, so the day boundary falls exactly at midnight.
            diary.scrollToDay(dayStart.plusDays(1).minusMillis(1), false);
            idle();
            assertEquals(c[1], diary.viewPager.getCurrentItem());
            assertEquals(dayStart, shownDay(main).getDiaryDay().day);
            diary.scrollToDay(dayStart, false);
            idle();
            assertEquals(c[1], diary.viewPager.getCurrentItem());
        }
    }

    @Test
    public void todaysPageIsRefreshedEveryMinute() {
        MainActivity main = startDiary().get();
        PromoPurchase pie = pie(shownDay(main));
        assertEquals("of 70 fl oz", pie.goalText.getText().toString());

        // the unit changes (the pages are not told of it): the next refresh shows it
        user().child("prf").child("prof").child("unit").setValue(1);
        idle();
        // Right after the change the text is still the old one. Only the minute refresh redraws
        // it, and that refresh is reached by running 61 seconds of main-looper time.
        assertEquals("of 70 fl oz", pie.goalText.getText().toString());
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("of 2,070 ml", pie.goalText.getText().toString());
    }
}
