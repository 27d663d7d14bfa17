/*
 * Walks the app's start-up chain under Robolectric and records it instead of asserting anything.
 * It takes the package's launch intent and builds that activity, then polls the main looper until
 * the activity starts another one. It repeats this with each new intent, for at most five screens.
 * Each screen is drawn to a PNG once during polling, and its class name is printed. The config
 * server's base must be published in the collage.grid.delete property before the application reads
 * it, which is why this happens in class-level setup.
 */
package com.welvenex.eidstorymaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host does (run with -Dtest=ScreensLaunch): the config-server stand-in
 * serves, the native stand-in answers its base, the manifest's launcher starts, and each activity
 * it goes on to is started in turn until Home. Prints each activity and writes a PNG of each screen
 * under target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensLaunch {

    /** Before the process starts: the config server runs and the native stand-in's setting names it. */
    @BeforeClass
    public static void startConfigServer() throws Exception {
        System.setProperty("collage.grid.delete", ConfigServer.start(R.class.getPackage().getName(), 0));
    }

    @AfterClass
    public static void stopConfigServer() {
        ConfigServer.stop();
        // Clearing the property keeps later test classes in the same JVM from reading the base of
        // a server that has stopped.
        System.clearProperty("collage.grid.delete");
    }

    @Test
    public void launch() throws Exception {
        CollageQuickApplication app = ApplicationProvider.getApplicationContext();
        File out = new File("target/start");
        // The mkdirs result is ignored. If the folder cannot be made, the first snapshot's
        // FileOutputStream throws and the run fails.
        out.mkdirs();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when an activity starts nothing within its polling window, making intent
        // null, or after five screens. So a chain that leads back to an earlier screen cannot run
        // forever.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("screen " + screen + ": " + cls.getName());
            Intent next = null;
            // Each activity gets up to 100 rounds, each a 50 ms real sleep plus 100 ms of looper
            // time. That is about 5 s of real time and 10 s of virtual time for background work
            // and delayed posts to start the next screen.
            for (int i = 0; i < 100 && next == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The snapshot is taken once, in round 5, after 600 ms of virtual time, so the
                // screen has been laid out. A screen that moves on before round 5 is never
                // captured.
                if (i == 5) {
                    snapshot(activity, new File(out, screen + "-" + cls.getSimpleName() + ".png"));
                }
                next = shadowOf(activity).getNextStartedActivity();
            }
            intent = next;
        }
    }

    private static void snapshot(Activity activity, File file) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from failing on a view that has zero size because it
        // was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("  wrote " + file.getPath());
    }
}
