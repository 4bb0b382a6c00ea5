package com.zalrano.hydrocoach.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the tests share: the device's part (Play services installed) and the app's own start. */
public final class AppTestSupport {
    /** The main screen of the last startWithIntroAndGoalDone, to take it through its lifecycle. */
    public static ActivityController<MainActivity> mainController;

    private AppTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Play services are part of the device: the start gate checks that they are installed. */
    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(X3.f_2.a);
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app().getPackageManager()).installPackage(gms);
    }

    /** The host's part at the process start: the manifest's content providers, before any activity. */
    public static void startProviders() throws Exception {
        PackageInfo own = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : own.providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
    }

    /** Runs the main looper until the database stand-in's deliveries and posted work are done. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The signed-in user's node, users/<uid>. */
    public static DatabaseReference user() {
        return android.support.v4.media.session.a_2.b(FirebaseAuth.getInstance().f);
    }

    /** What the database stand-in holds at a reference now (a single read; null when nothing). */
    public static Object read(Query ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** The next activity the app started; it must be of the expected class. */
    public static Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * A new user through the app's own first run: intro, then the recommended goal, then the main
     * screen, which is returned resumed with its diary.
     */
    public static MainActivity startWithIntroAndGoalDone() {
        quickGoalAfterIntro().findViewById(R.id.quick_goal_default).performClick();
        idle();
        mainController = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        idle();
        return mainController.get();
    }

    /** A new user through the intro: the start gate's next stop, quick goal, returned resumed. */
    public static QuickGoalActivity quickGoalAfterIntro() {
        installPlayServices();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        idle();
        Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup();
        idle();
        return Robolectric.buildActivity(QuickGoalActivity.class, nextStarted(QuickGoalActivity.class)).setup().get();
    }
}
