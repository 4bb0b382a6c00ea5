package com.zalrano.hydrocoach.ui.intake;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static com.zalrano.hydrocoach.testing.AppTestSupport.startWithIntroAndGoalDone;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import app.diary.DiaryDayFragment;
import app.diary.DiaryPagerFragment;
import app.intake.tasks.CupsFragment;
import app.diary.DiaryFragment;
import app.diary.PromoPurchase;
import app.drinks.DrinkRepository;
import app.repository.DiaryRepository;
import cups.CupCatalog;

/** The drinks area's test steps: the main screen, the day page, the user's stored data. */
public final class DrinksTestSupport {
    private DrinksTestSupport() {
    }

    /**
     * The app after its first run, opened again from the launcher: the main screen with its
     * controller, so that it can be paused while other screens run and resumed after them.
     */
    public static ActivityController<MainActivity> startApp() {
        new Instrumentation().callActivityOnDestroy(startWithIntroAndGoalDone());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return main;
    }

    public static DatabaseReference userRef() {
        return android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f);
    }

    /** A cup size the user has: cps/<id>. */
    public static String addCupSize(String title, long amount, int hydrationFactor) {
        DatabaseReference ref = userRef().child("cps").push();
        Map<String, Object> cup = new HashMap<>();
        cup.put("title", title);
        cup.put("amount", amount);
        cup.put("hydrationFactor", hydrationFactor);
        cup.put("cupThemeId", 10);
        cup.put("cupTypeId", 3050);
        cup.put("maxAmountMetro", amount);
        ref.setValue(cup);
        idle();
        return ref.getKey();
    }

    /**
     * A drink the user logged today, with the day's total as stored; the main screen comes back
     * to the front to show it.
     */
    public static void addDrinkToday(ActivityController<MainActivity> main, long amount, int hydrationFactor, long dayTotal) {
        DateTime now = new DateTime();
        DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, now).push().setValue(
                new DrinkEntry("Tea", amount, 0xFF0076FF, 10, 3050, amount, amount, hydrationFactor, now.getMillis()));
        DiaryRepository.dayTotalRef(now).setValue(dayTotal);
        main.pause().resume();
        idle();
    }

    /** The day's drink list: the third page of the day, paged to as the user does. */
    public static DiaryDayFragment drinkList(MainActivity main) {
        dayPage(main).viewPager.setCurrentItem(2, false);
        idle();
        return (DiaryDayFragment) dayPage(main).getPageAt(2);
    }

    /** What the database holds at a path (null when nothing). */
    public static Object read(com.google.firebase.database.Query ref) {
        return AppTestSupport.read(ref);
    }

    /** The stored day total drnk-i/<day> (null when none). */
    public static Long dayTotal(DateTime day) {
        return (Long) read(DiaryRepository.dayTotalRef(day));
    }

    public static DiaryPagerFragment dayPage(MainActivity main) {
        return (DiaryPagerFragment) ((DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).getCurrentPage();
    }

    /** The amount the day's pie shows. */
    public static String pieAmount(MainActivity main) {
        return ((PromoPurchase) dayPage(main).getPageAt(1)).amountText.getText().toString();
    }

    /** Starts the screen the main screen just started for a result; the main screen pauses. */
    public static <T extends Activity> T openFromMain(ActivityController<MainActivity> main, Intent started, Class<T> type) {
        main.pause().stop();
        T screen = Robolectric.buildActivity(type, started).setup().get();
        idle();
        return screen;
    }

    /** The bottom bar of today's page: IntakeActivity for a result (1004). */
    public static IntakeActivity openIntake(ActivityController<MainActivity> main) {
        dayPage(main.get()).bottomView.performClick();
        idle();
        return openFromMain(main, nextStarted(IntakeActivity.class), IntakeActivity.class);
    }

    /** The finished screen's result goes to the main screen, which comes back to the front. */
    public static void backToMain(ActivityController<MainActivity> main, Activity finished) {
        ShadowActivity screen = shadowOf(finished);
        shadowOf(main.get()).receiveResult(finished.getIntent(), screen.getResultCode(), screen.getResultIntent());
        main.restart().start().resume();
        idle();
    }

    /** Runs the TorneZo service the app started (plain or foreground), through its worker thread. */
    public static void runTorneZo(Intent started) {
        Class<? extends com.zalrano.hydrocoach.services.TorneZoService> type =
                com.zalrano.hydrocoach.services.TorneZoForegroundService.class.getName().equals(started.getComponent().getClassName())
                        ? com.zalrano.hydrocoach.services.TorneZoForegroundService.class : com.zalrano.hydrocoach.services.TorneZoService.class;
        com.zalrano.hydrocoach.services.TorneZoService service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        idle();
        shadowOf(service.looper).idle();
        idle();
    }

    /** Taps a row of a list, as the finger does (down and up on the row). */
    public static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The cup grid of the theme page the catalogue shows. */
    public static RecyclerView grid(CupsActivity cups) {
        CupsFragment page = (CupsFragment) cups.viewPager.getAdapter().instantiateItem(cups.viewPager, cups.viewPager.getCurrentItem());
        return page.getView().findViewById(R.id.recyclerView);
    }

    public static int positionOf(int cupTypeId) {
        for (int i = 0; i < CupCatalog.getInstance().cupTypes.length; i++) {
            if (CupCatalog.getInstance().cupTypes[i].id == cupTypeId) {
                return i;
            }
        }
        throw new AssertionError("no cup type " + cupTypeId);
    }

    /** The row of a cup size in IntakeActivity. */
    public static View cupRow(IntakeActivity intake, String cupSizeId) {
        for (int i = 0; i < intake.cupList.getChildCount(); i++) {
            View row = intake.cupList.getChildAt(i);
            if (cupSizeId.equals(((com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize) row.getTag()).getId())) {
                return row;
            }
        }
        throw new AssertionError("no row for cup size " + cupSizeId);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
