package com.zalrano.hydrocoach.services;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.content.Intent;
import android.os.PersistableBundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.drinks.DrinkRepository;
import app.events.EventHelper;
import app.repository.DiaryRepository;

/** The drink-log actions of TorneZo, run by TorneZoService. */
@RunWith(RobolectricTestRunner.class)
public class TorneZoServiceTest {
    /**
     * A cup's launcher shortcut opens the app, which hands the drink to TorneZoService: the drink
     * is written with the day's total read first, and the follow-ups run.
     */
    @Test
    public void aShortcutDrinkIsWrittenOnTopOfTheDayTotal() {
        startApp();
        String cup = addCupSize("Glass", 250000000L, 80);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DiaryRepository.dayTotalRef(today).setValue(1000000000L);
        idle();
        Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app(), 31, System.currentTimeMillis(), false, androidx.fragment.app.s.e, cup)).setup();
        idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals("hydrocoach.action.CREATE_DRINK_LOG", started.getAction());
        FirebaseAnalytics analytics = (FirebaseAnalytics) EventHelper.getInstance().primary;
        int before = analytics.getEvents().size();
        runTorneZo(started);

        assertEquals(Long.valueOf(1200000000L), dayTotal(today));
        Map<?, ?> drinks = (Map<?, ?>) read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today));
        assertEquals(1, drinks.size());
        Map<?, ?> drink = (Map<?, ?>) drinks.values().iterator().next();
        assertEquals(250000000L, drink.get("amount"));
        assertEquals(80L, drink.get("hydrationFactor"));
        List<FirebaseAnalytics.Event> events = analytics.getEvents();
        assertTrue(events.subList(before, events.size()).stream().anyMatch(e -> e.name.equals("create_drink")));
    }

    /**
     * A drink from a cup size in a job: DrinkLogCreateJobService's TorneZo session writes it on
     * top of the day's total, and the job ends when the session is over.
     */
    @Test
    public void theJobServiceCreatesTheDrinkAndFinishes() throws InterruptedException {
        startApp();
        String cup = addCupSize("Glass", 250000000L, 80);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        DiaryRepository.dayTotalRef(today).setValue(1000000000L);
        idle();
        PersistableBundle extras = new PersistableBundle();
        extras.putString("tornezo.cupsize.id", cup);
        JobParameters params = new JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null);
        DrinkLogCreateJobService job = Robolectric.buildService(DrinkLogCreateJobService.class).create().get();

        assertTrue(job.onStartJob(params));
        // the session's worker thread writes the drink, then the job is finished on it
        for (int i = 0; i < 200 && !shadowOf(job).getIsJobFinished(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(Long.valueOf(1200000000L), dayTotal(today));
        assertEquals(1, ((Map<?, ?>) read(DrinkRepository.getDayReference(FirebaseAuth.getInstance().f, today))).size());
    }
}
