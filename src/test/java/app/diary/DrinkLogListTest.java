/*
 * Exercises the drink-log list, page 2 of today's pager, set up by list() with two drinks an hour
 * apart. Deletes go through SwipeCallback, and the services it starts must be run by hand before
 * the stored totals change. The test then waits on the host's total and checks the database nodes
 * and the undo row. Rows come from the RecyclerView's view holders, which exist only after frames
 * have laid them out, so row reads follow frames.
 */
package app.diary;

import static app.diary.DiaryTestSupport.drink;
import static app.diary.DiaryTestSupport.drinkFromDiary;
import static app.diary.DiaryTestSupport.storeCupSize;
import static app.diary.DiaryTestSupport.frames;
import static app.diary.DiaryTestSupport.logDrink;
import static app.diary.DiaryTestSupport.pie;
import static app.diary.DiaryTestSupport.runStartedServices;
import static app.diary.DiaryTestSupport.shownDay;
import static app.diary.DiaryTestSupport.startDiary;
import static app.diary.DiaryTestSupport.stored;
import static app.diary.DiaryTestSupport.swipeTo;
import static app.diary.DiaryTestSupport.waitUntil;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.CupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import app.dates.DateKeys;
import app.intake.ui.DrinkLogViewHolder;

/** The day's drink-log list: sort order, swipe to delete with undo, tap to edit. */
@RunWith(RobolectricTestRunner.class)
public class DrinkLogListTest {
    /**
     * Set by list(). Tests that skip it assign today themselves, and only list() sets main.
     */
    private MainActivity main;
    private DiaryPagerFragment today;

    /** Today with an earlier tea and a later water, shown on the list page (the pie's drinks button). */
    private DiaryDayFragment list() {
        main = startDiary().get();
        today = shownDay(main);
        long now = System.currentTimeMillis();
        // The tea is an hour older, so it sorts first by time. The totals are 250000000, then
        // 250000000 + 500000000 = 750000000.
        logDrink(today.getDiaryDay(), drink("Tea", 250000000L, 100, now - 3600000L), 250000000L);
        logDrink(today.getDiaryDay(), drink("Water", 500000000L, 100, now), 750000000L);
        pie(today).drinkLogsButton.performClick();
        // After the drinks button, swipeTo settles the pager on page 2, and the next assertion
        // confirms the list is the current page.
        swipeTo(today.viewPager, 2);
        assertEquals(2, today.getCurrentPageIndex());
        return (DiaryDayFragment) today.getPageAt(2);
    }

    private static DrinkLogViewHolder row(DiaryDayFragment list, int position) {
        // Returns null for a position not laid out yet.
        return (DrinkLogViewHolder) list.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private static String titles(DiaryDayFragment list) {
        StringBuilder s = new StringBuilder();
        // Reads the adapter's backing entries rather than the views, so it sees a re-sort before
        // any redraw.
        for (int i = 0; i < list.adapter.entries.size(); i++) {
            s.append(((DrinkEntry) list.adapter.entries.get(i)).getTitle()).append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void theMenuTogglesTheSortOrder() {
        DiaryDayFragment list = list();
        assertEquals("Tea Water", titles(list));
        // The adapter counts one item more than the two drinks.
        assertEquals(3, list.adapter.getItemCount());

        shadowOf(main).clickMenuItem(R.id.action_bookmark);
        idle();
        // The menu item reverses the list to newest first; a second tap restores oldest first.
        assertEquals("Water Tea", titles(list));
        frames(100);
        assertEquals("Water", row(list, 0).titleText.getText().toString());

        shadowOf(main).clickMenuItem(R.id.action_bookmark);
        idle();
        assertEquals("Tea Water", titles(list));
    }

    @Test
    public void aSwipedDrinkIsDeletedAndUndoRestoresIt() {
        DiaryDayFragment list = list();
        SwipeCallback swipe = new SwipeCallback(list);
        DrinkLogViewHolder tea = row(list, 0);
        // A non-zero value means the row can be swiped at all.
        assertTrue(swipe.getSwipeDirs(list.recyclerView, tea) != 0);
        DrinkEntry deleted = list.adapter.getEntryAt(0);

        swipe.onSwiped(tea, ItemTouchHelper.LEFT);
        // The delete runs in a started service, so the services are run here. The total then
        // changes asynchronously, hence the wait.
        runStartedServices();
        waitUntil(() -> today.getDrinkLogsTotal() == 500000000L);
        String day = DateKeys.toKey(today.getDiaryDay().day);
        assertNull(stored("drnk/" + day + "/" + deleted.getId()));
        // drnk-i holds the day total after the delete: 750000000 - 250000000 = 500000000.
        assertEquals(500000000L, stored("drnk-i/" + day));
        frames(100);
        // The deleted row stays in place as an undo row.
        assertEquals(View.VISIBLE, row(list, 0).undoButton.getVisibility());

        row(list, 0).undoButton.performClick();
        idle();
        assertEquals(750000000L, today.getDrinkLogsTotal());
        assertEquals(750000000L, stored("drnk-i/" + day));
        assertEquals("Tea Water", titles(list));
        DrinkEntry restored = list.adapter.getEntryAt(0);
        // Undo stores a new drink under a new key with the same amount and intake time, and the
        // total returns to 750000000.
        assertNotEquals(deleted.getId(), restored.getId());
        Map<?, ?> stored = (Map<?, ?>) stored("drnk/" + day + "/" + restored.getId());
        assertNotNull(stored);
        assertEquals(250000000L, stored.get("amount"));
        assertEquals(deleted.getIntakeDateTime(), stored.get("intakeDateTime"));
    }

    @Test
    public void withoutUndoTheRowLeavesAndTheLastLeavesAnEmptyList() {
        DiaryDayFragment list = list();
        SwipeCallback swipe = new SwipeCallback(list);
        swipe.onSwiped(row(list, 0), ItemTouchHelper.LEFT);
        runStartedServices();
        waitUntil(() -> today.getDrinkLogsTotal() == 500000000L);
        frames(100);
        // Row 0 is now the tea's undo row, so the water sits at row 1.
        swipe.onSwiped(row(list, 1), ItemTouchHelper.LEFT);
        runStartedServices();
        waitUntil(() -> today.getDrinkLogsTotal() == 0L);
        // the earlier swiped row left when the next was swiped; this one after the undo time
        assertEquals(1, list.adapter.entries.size());
        // Running 500 ms past UNDO_MILLIS leaves room for the undo time to end within the drawn
        // frames.
        frames(SwipeCallback.UNDO_MILLIS + 500);
        assertEquals(0, list.adapter.entries.size());
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());
    }

    @Test
    public void aDrinkLoggedFromTheEmptyListShowsInIt() {
        ActivityController<MainActivity> controller = startDiary();
        storeCupSize("glass", 300000000L);
        today = shownDay(controller.get());
        swipeTo(today.viewPager, 2);
        DiaryDayFragment list = (DiaryDayFragment) today.getPageAt(2);
        assertEquals(View.VISIBLE, list.emptyView.getVisibility());

        drinkFromDiary(controller);
        // After the intake round trip the pager stays on the list page, which swaps its empty view
        // for the new 300000000 drink.
        assertEquals(2, today.getCurrentPageIndex());
        assertEquals(View.VISIBLE, list.recyclerView.getVisibility());
        assertEquals(View.GONE, list.emptyView.getVisibility());
        assertEquals(300000000L, (long) list.adapter.getEntryAt(0).getAmount());
    }

    @Test
    public void aTapOpensTheDrinkForEditing() {
        DiaryDayFragment list = list();
        DrinkEntry tea = list.adapter.getEntryAt(0);
        row(list, 0).normalContent.performClick();
        idle();
        Intent edit = nextStarted(CupActivity.class);
        // The edit screen is started for result with request code 1009 and mode 1. It carries the
        // drink's id, its amount and the day's start in millis.
        assertEquals(1009, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(1, edit.getIntExtra("com.zalrano.hydrocoach.mode", 0));
        assertEquals(tea.getId(), edit.getStringExtra("com.zalrano.hydrocoach.drinklogid"));
        assertEquals(250000000L, edit.getLongExtra("com.zalrano.hydrocoach.amount", 0));
        assertEquals(today.getDiaryDay().day.getMillis(), edit.getLongExtra("com.zalrano.hydrocoach.drinklogdiarydayday", 0));
    }
}
