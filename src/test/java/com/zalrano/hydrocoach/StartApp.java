package com.zalrano.hydrocoach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import com.zalrano.hydrocoach.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start the app"), not a test: starts the app as Android would under
 * Robolectric. It does the host's part only: Play services are installed on the device, the
 * manifest's content providers are created at the process start, and the app's data folder is kept
 * in target/device between runs. The manifest's launcher is created,
 * started and resumed, the main looper runs, every screen the app starts in turn is opened the
 * same way; the texts of the last screen are printed and a PNG of it saved to target/start.png.
 * The user's part, when asked: -Dstart.taps=id,id,... taps those views (by id name) in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final Path DEVICE = Path.of("target", "device");

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Path data = Path.of(app.getApplicationInfo().dataDir);
        copyTree(DEVICE, data);
        AppTestSupport.installPlayServices();
        AppTestSupport.startProviders();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity shown = follow(app, launch, null);
        // the user's part, when asked: -Dstart.taps=id,id,... taps those views in turn
        for (String tap : System.getProperty("start.taps", "").split(",")) {
            if (tap.isEmpty() || shown == null) {
                continue;
            }
            View view = shown.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
            System.out.println("tap " + tap + (view == null ? ": not on this screen" : ""));
            if (view != null) {
                view.performClick();
                AppTestSupport.idle();
                shown = follow(app, shadowOf(app).getNextStartedActivity(), shown);
            }
        }
        if (shown != null) {
            System.out.println("--- screen: " + shown.getClass().getSimpleName() + " ---");
            View root = shown.getWindow().getDecorView();
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", "start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("--- saved " + png.getPath() + " ---");
        }
        AppTestSupport.idle();
        deleteTree(DEVICE);
        copyTree(data, DEVICE);
    }

    /** Opens each screen the app starts, in turn, as Android would; returns the last one shown. */
    private static Activity follow(Application app, Intent next, Activity shown) throws ClassNotFoundException {
        for (; next != null && next.getComponent() != null; next = shadowOf(app).getNextStartedActivity()) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            AppTestSupport.idle();
            System.out.println("started " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            if (!activity.isFinishing()) {
                shown = activity;
            }
        }
        return shown;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }
}
