package com.zalrano.hydrocoach.social;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import static com.zalrano.hydrocoach.testing.AppTestSupport.idle;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;

import org.robolectric.util.ReflectionHelpers;


import app.database.DatabaseClient;

/** What the social tests share: the signed-in user, the stored data, and the system's part when a screen is covered. */
final class SocialSupport {
    private SocialSupport() {
    }

    static String uid() {
        return android.support.v4.media.session.a_2.l();
    }

    /** The value stored at a path of the database stand-in (a single read). */
    static Object stored(String path) {
        return AppTestSupport.read(DatabaseClient.getRoot().child(path));
    }

    /** Another screen covers the activity while it runs: the activity is paused and stopped, then shown again. */
    static void covered(Activity activity, Runnable other) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
                from(boolean.class, true), from(String.class, "covered"));
        idle();
        other.run();
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performRestart", from(boolean.class, true));
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                from(boolean.class, false), from(String.class, "shown"));
        idle();
    }
}
