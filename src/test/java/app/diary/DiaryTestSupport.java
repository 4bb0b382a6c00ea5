package app.diary;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.testing.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.TorneZoService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.CupSize;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.intake.IntakeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.drinks.DrinkRepository;
import app.handler.DayRange;
import app.runtime.AppConfig;
import app.runtime.IntakeTracker;

/** The diary's test steps: the app's first run kept as a controller, the day pages, drinks. */
final class DiaryTestSupport {
    private DiaryTestSupport() {
    }

    /** AppTestSupport's first run, keeping the main screen's controller (the user leaves and returns). */
    static ActivityController<MainActivity> startDiary() {
        AppTestSupport.startWithIntroAndGoalDone();
        return AppTestSupport.mainController;
    }

    /** Today's goal of the new user (the quick goal's default). */
    static long goal() {
        return AppConfig.getTracker().sumIntakeAmount();
    }

    static DiaryFragment diary(MainActivity main) {
        return (DiaryFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    static DiaryPagerFragment shownDay(MainActivity main) {
        return (DiaryPagerFragment) diary(main).getCurrentPage();
    }

    static PromoPurchase pie(DiaryPagerFragment day) {
        return (PromoPurchase) day.getPageAt(1);
    }

    /** The device's frames for the given time: animations run, pagers settle. */
    static void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        idle();
    }

    /** A swipe to the page: the pager scrolls while the device draws its frames. */
    static void swipeTo(ViewPager pager, int page) {
        pager.setCurrentItem(page, true);
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            pager.computeScroll();
        }
        idle();
    }

    /** Waits for the diary's load timeouts (java.util.Timer threads post to the main looper). */
    static void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    static com.google.firebase.database.DatabaseReference user() {
        return android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f);
    }

    /** What is stored at users/<uid>/<path> now. */
    static Object stored(String path) {
        return AppTestSupport.read(user().child(path));
    }

    static DrinkEntry drink(String title, long amount, int factor, long time) {
        DrinkEntry drink = new DrinkEntry();
        drink.setTitle(title);
        drink.setAmount(amount);
        drink.setHydrationFactor(factor);
        drink.setIntakeDateTime(time);
        return drink;
    }

    /** Stores a drink on the day as the app's insert does, with the day's new total. */
    static DrinkEntry logDrink(DayRange day, DrinkEntry drink, long newDayTotal) {
        IntakeTracker tracker = AppConfig.getTracker();
        drink.withId(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, day.day).push().getKey());
        DrinkRepository.insertDrink(drink, null, newDayTotal, tracker.userData, day, null, null,
                FirebaseAuth.getInstance().f, null);
        idle();
        return drink;
    }

    /** A cup size of the user (the intake screen lists them). */
    static void storeCupSize(String id, long amount) {
        CupSize cup = new CupSize();
        cup.setTitle("Glass");
        cup.setAmount(amount);
        DrinkRepository.cupSizeRef(id).setValue(cup);
        idle();
    }

    /**
     * The user taps the day's bottom bar, logs the first cup on the intake screen and comes back
     * to the diary; the pie's sweep runs to its end.
     */
    static void drinkFromDiary(ActivityController<MainActivity> main) {
        shownDay(main.get()).bottomView.performClick();
        idle();
        Intent started = nextStarted(IntakeActivity.class);
        assertEquals(1004, shadowOf(main.get()).getNextStartedActivityForResult().requestCode);
        main.pause().stop();
        ActivityController<IntakeActivity> intake = Robolectric.buildActivity(IntakeActivity.class, started).setup();
        idle();
        intake.get().findViewById(R.id.intake_add).performClick();
        frames(1000);
        intake.pause().stop().destroy();
        main.restart().start().resume();
        idle();
        frames(1000);
    }

    /** Runs the drink services the app started (the device would). */
    static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(TorneZoService.class, intent).create().startCommand(0, 1);
        }
    }
}
