/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), not served here:
 * nothing is sent anywhere; every event and user property is kept in memory, in order, where a
 * test can read it (getEvents, getUserProperties), and written to logcat under the tag "FA".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FA";

    /** The recorder that the current code calls directly (a.zzy = logEvent). */
    public final Recorder a = new Recorder();

    private final List<Event> events = new ArrayList<>();

    private final Map<String, String> userProperties = new LinkedHashMap<>();

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        FirebaseApp app = FirebaseApp.initializeApp(context);
        return app.getService(FirebaseAnalytics.class, new FirebaseApp.Factory<FirebaseAnalytics>() {
            @Override
            public FirebaseAnalytics create(FirebaseApp a) {
                return new FirebaseAnalytics();
            }
        });
    }

    public void logEvent(String name, Bundle params) {
        a.zzy(name, params);
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
        Log.d(TAG, "Setting user property: " + name + ", " + value);
    }

    /** logEvent. */
    public void a(String name, Bundle params) {
        logEvent(name, params);
    }

    /** setUserProperty. */
    public void a(String name, String value) {
        setUserProperty(name, value);
    }

    /** The events logged so far, oldest first. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The user properties set so far. */
    public Map<String, String> getUserProperties() {
        synchronized (userProperties) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(userProperties));
        }
    }

    /** One logged event. */
    public static final class Event {
        public final String name;

        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    /** The library's measurement recorder, as far as the current code calls it. */
    public final class Recorder {
        /** logEvent(name, params). */
        public void zzy(String name, Bundle params) {
            Event event = new Event(name, params == null ? new Bundle() : new Bundle(params));
            synchronized (events) {
                events.add(event);
            }
            Log.d(TAG, "Logging event: " + event);
        }
    }
}
