/*
 * Swipes the day's only drink out of the diary list, then presses undo. After each step it checks
 * the day total, the stored drinks for the day and the page total. swipe builds the drag from raw
 * touch events, so the list's own swipe handling runs just as it would for a finger.
 */
package app.intake.ui;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import app.diary.DiaryDayFragment;
import app.drinks.DrinkRepository;

/** A drink swiped out of the day's list, and brought back by undo. */
@RunWith(RobolectricTestRunner.class)
public class DrinkLogUndoTest {
    /**
     * Drags from 10 px inside the row's left edge across its full width, in ten steps 10 ms apart,
     * at the row's vertical middle.
     */
    private static void swipe(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getLeft() + 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lies i tenths of the width to the right, so the last move reaches the full
            // width, matching the up event.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + row.getWidth(), y, 0));
        // Advances the main looper by a second so the swipe's animation and callbacks run before
        // the pending work is drained.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idle();
    }

    @Test
    public void aSwipedDrinkLeavesTheDayTotalAndUndoBringsItBack() {
        ActivityController<MainActivity> main = startApp();
        // The totals checked below are 150000000, which is 300000000 × 50 / 100.
        addDrinkToday(main, 300000000L, 50, 150000000L);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DiaryDayFragment list = drinkList(main.get());
        swipe(list.recyclerView, list.recyclerView.getChildAt(0));
        // The swipe starts a service, which is run here through runTorneZo before the checks.
        runTorneZo(shadowOf(app()).getNextStartedService());
        assertEquals(Long.valueOf(0), dayTotal(today));
        // The day's drink node is gone entirely, not just emptied.
        assertEquals(null, read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today)));

        // The undo button sits on the row at position 0, where the drink was.
        list.recyclerView.getChildAt(0).findViewById(R.id.buttonUndo).performClick();
        idle();
        assertEquals(Long.valueOf(150000000L), dayTotal(today));
        Map<?, ?> drinks = (Map<?, ?>) read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today));
        assertEquals(1, drinks.size());
        assertEquals(300000000L, ((Map<?, ?>) drinks.values().iterator().next()).get("amount"));
        // The diary page's own total matches the stored day total.
        assertEquals(150000000L, dayPage(main.get()).getDrinkLogsTotal());
    }
}
