/*
 * Registers with androidx startup as an initializer that gives the EventHelper singleton a
 * FirebaseAnalytics instance, built from the application context, as its primary field, then
 * returns that singleton. It depends on no other initializer.
 */
package com.zalrano.hydrocoach.share.startup;

import androidx.startup.Initializer;

import android.content.Context;

import app.events.EventHelper;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Collections;
import java.util.List;

public class EventTrackerInitializer implements Initializer<EventHelper>
{
    @Override
    public final EventHelper create(Context context)
    {
        EventHelper eventHelperInstance = EventHelper.getInstance();
        eventHelperInstance.primary = FirebaseAnalytics.getInstance(context.getApplicationContext());
        return EventHelper.getInstance();
    }

    @Override
    public final List dependencies()
    {
        return Collections.EMPTY_LIST;
    }
}
