package com.zalrano.hydrocoach.services;

import static com.zalrano.hydrocoach.testing.AppTestSupport.app;
import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static com.zalrano.hydrocoach.ui.intake.DrinksTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
}
