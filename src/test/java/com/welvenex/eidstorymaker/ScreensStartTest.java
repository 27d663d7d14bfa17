/*
 * Checks that SplashActivity ends by starting HomeActivity in three cases. With the local config
 * server answering, it also checks the ad unit ids the application stored. It also covers the
 * server being unreachable, and no active network, where a dialog appears and its exit button
 * leads on. Config loading runs off the main thread, so idleUntil alternates real 50 ms sleeps
 * with draining the main looper. assertStartsHome also moves virtual time forward inside its
 * condition, so posted delays can expire. The server and its system property are set up once per
 * class.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.SplashActivity;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import configserver.ConfigServer;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher splash reaches Home, online with the server's config and offline. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the application starts: its native stand-in then answers the config server's base.
        System.setProperty("collage.grid.delete", ConfigServer.start(R.class.getPackage().getName(), 0));
    }

    @AfterClass
    public static void stopServer() {
        ConfigServer.stop();
        System.clearProperty("collage.grid.delete");
    }

    /**
     * Gives up silently after 200 rounds, about 10 s of real sleep. Callers assert afterward, so a
     * timeout shows up as a failed assertion rather than a hang.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the splash run out and checks that the screen it starts next is Home. */
    private static void assertStartsHome(SplashActivity splash) throws InterruptedException {
        idleUntil(() -> {
            // The condition moves virtual time forward 500 ms each round. This lets a timed splash
            // delay expire, which idle alone would not do because it does not advance the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return splash.isFinishing();
        });
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void startReachesHomeWithTheServerConfigStored() throws Exception {
        CollageQuickApplication app = ApplicationProvider.getApplicationContext();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits until the app-open id equals the served value. This proves the fetched config
        // reached the application object before the other ids are compared.
        idleUntil(() -> "app-open-unit".equals(app.getConfig().getAppOpenAdId()));
        assertEquals("app-open-unit", app.getConfig().getAppOpenAdId());
        assertEquals("banner-unit", app.getConfig().getAdUnitId());
        assertEquals("native-unit", app.getConfig().getNativeAdUnitId());

        assertStartsHome(splash);
        // idleUntil ends silently on timeout, so this confirms the splash actually finished within
        // the polling window.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTheConfigServerDownTheSplashStillReachesHome() throws Exception {
        ((CollageQuickApplication) ApplicationProvider.getApplicationContext()).setDeleteResult("http://127.0.0.1:1/");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertStartsHome(splash);
    }

    @Test
    public void withoutNetworkTheSplashShowsNoInternetDialogAndExitGoesHome() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity check report offline before the splash
        // is built.
        shadowOf(cm).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // linNoNet confirms that the latest dialog is the no-internet layout and not some other
        // dialog.
        assertNotNull(dialog.findViewById(R.id.linNoNet));

        dialog.findViewById(R.id.cardExit).performClick();
        // Four virtual seconds let any delayed navigation posted by the exit button run before
        // polling for the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        idleUntil(splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
