package com.zalrano.hydrocoach.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.diary.DiaryFragment;

/** The start gate: a fresh start goes to the intro; after intro and goal the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class StartGateTest {
    private Application app;

    @Before
    public void playServicesOnTheDevice() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(X3.f_2.a);
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    private static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent nextStarted(Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void freshStartGoesToTheIntro() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        nextStarted(IntroActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void afterIntroAndGoalTheMainScreenOpens() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        idle();
        Intent toMain = nextStarted(MainActivity.class);

        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        idle();
        Intent toGoal = nextStarted(QuickGoalActivity.class);

        QuickGoalActivity goal = Robolectric.buildActivity(QuickGoalActivity.class, toGoal).setup().get();
        goal.findViewById(R.id.quick_goal_default).performClick();
        idle();
        Intent toMainAgain = nextStarted(MainActivity.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMainAgain).setup().get();
        idle();
        assertFalse(main.isFinishing());
        assertTrue(main.initialized);
        assertNotNull(main.drawer.getDrawerItem(20));
        assertNotNull(main.drawer.getDrawerItem(41));
        assertTrue(main.binding.toolbar.isShown());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DiaryFragment);
    }
}
