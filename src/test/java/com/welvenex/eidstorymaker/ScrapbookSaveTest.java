/*
 * Covers the scrapbook's shake-to-change-background behaviour and its Save button. setUp puts one
 * red photo into the fake MediaStore, and each test opens the scrapbook on it. The shake test
 * feeds accelerometer readings through Robolectric's shadow sensor manager, with real sleeps
 * between them. It judges a background change by whether the bitmap object changes. The save tests
 * press Save and wait for the work to finish. They then read ShareHolder's static uri and path to
 * check the written JPEG and the share screen. One variant uses a MediaStore that returns no row
 * and checks that the progress dialog still closes.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.ScrapbookScreen.centre;
import static com.welvenex.eidstorymaker.ScrapbookScreen.near;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.share.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import holder.ShareHolder;

/** Shaking the phone changes the background; Save writes the picture and opens the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookSaveTest {

    private ScrapbookScreen screen;

    @Before
    public void setUp() throws Exception {
        screen = new ScrapbookScreen();
        screen.photo("a", 1000, Color.RED);
    }

    @After
    public void tearDown() {
        screen.close();
    }

    /**
     * The bitmap behind bg_scrap. The shake test compares it by identity, not by pixels.
     */
    private Bitmap background() {
        ImageView view = screen.activity.findViewById(R.id.bg_scrap);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Sends one accelerometer reading, with z at 0, to every registered listener.
     */
    private static void shake(ShadowSensorManager sensors, Sensor sensor, float x, float y) {
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{x, y, 0}).build();
        sensors.sendSensorEventToListeners(event);
    }

    @Test
    public void shakingPicksARandomBackgroundAtMostOnceASecond() throws Exception {
        SensorManager manager = (SensorManager) ApplicationProvider.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager sensors = shadowOf(manager);
        // The accelerometer is added before the scrapbook opens.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        screen.open(1);
        Bitmap before = background();

        // the screen reads the wall clock: a change of 50 m/s² within 100 to 250 ms is a shake
        shake(sensors, accelerometer, 0, 0);
        Thread.sleep(110);
        shake(sensors, accelerometer, 30, 40);
        ScrapbookScreen.idle(50);
        Bitmap shaken = background();
        assertNotSame(before, shaken);
        assertEquals("Background switched by shaking", ShadowToast.getTextOfLatestToast());
        // A switch shows the toast and vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) screen.activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A jump back only 110 ms later falls within a second of the last switch, so the bitmap
        // must stay the same object.
        Thread.sleep(110);
        shake(sensors, accelerometer, 0, 0);
        assertSame(shaken, background());
        // Once a full second has passed, the next pair of readings must switch the background
        // again.
        Thread.sleep(1000);
        shake(sensors, accelerometer, 30, 40);
        Thread.sleep(110);
        shake(sensors, accelerometer, 0, 0);
        assertNotSame(shaken, background());
    }

    @Test
    public void saveWritesBackgroundAndPhotosAsAJpegAndOpensTheShareScreen() throws Exception {
        screen.open(1);
        float[] c = centre(screen.stickers().get(0));
        Bitmap drawn = screen.canvas();
        // ShareHolder's fields are static and last between tests, so they are cleared first. This
        // proves that this save set them.
        ShareHolder.uri = null;
        ShareHolder.imagePath = null;

        screen.click(R.id.btn_scrap_save);
        // waitFor keeps running the looper until the share screen's intent is queued.
        ScrapbookScreen.waitFor(() -> shadowOf(screen.activity).peekNextStartedActivity() != null);
        Intent share = screen.started();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertNotNull(ShareHolder.uri);
        File file = new File(ShareHolder.imagePath);
        assertTrue(file.getName().endsWith(".jpg"));
        // The JPEG goes into a folder named after the app.
        assertEquals(screen.activity.getString(R.string.app_name), file.getParentFile().getName());
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // The saved image has the ScrapView's size. The photo's centre is still red, and three
        // points near the edges match the on-screen canvas within 30 per channel.
        assertEquals(screen.scrap.getWidth(), saved.getWidth());
        assertEquals(screen.scrap.getHeight(), saved.getHeight());
        assertTrue(near(saved.getPixel((int) c[0], (int) c[1]), Color.RED, 30));
        for (int[] p : new int[][]{{5, 5}, {saved.getWidth() - 5, saved.getHeight() - 5}, {saved.getWidth() / 2, 5}}) {
            assertTrue(near(saved.getPixel(p[0], p[1]), drawn.getPixel(p[0], p[1]), 30));
        }

        // The share screen is built from the started intent and must show the saved image, red at
        // the photo's centre within 10.
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        Bitmap image = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.save_image)).getDrawable()).getBitmap();
        assertTrue(near(image.getPixel((int) c[0], (int) c[1]), Color.RED, 10));
    }

    @Test
    public void aSaveThatGetsNoUriStillClosesTheProgressDialog() throws Exception {
        screen.open(1);
        // TemplateSaveTest.NoRowStore takes over the MediaStore authority, so the save gets no uri
        // back. imagePath is still set, and the wait relies on it to know the save has run.
        Robolectric.setupContentProvider(TemplateSaveTest.NoRowStore.class, MediaStore.AUTHORITY);
        ShareHolder.imagePath = null;
        screen.click(R.id.btn_scrap_save);
        ScrapbookScreen.waitFor(() -> ShareHolder.imagePath != null);
        ScrapbookScreen.idle(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
