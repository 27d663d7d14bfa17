/*
 * Smoke tests that open each photo editor straight from an intent, without going through the
 * picker. twoPhotos writes two solid-colour JPEGs to the cache directory and passes their file
 * uris in the uris extra. open builds the activity, lets loading run, and fails if the activity is
 * finishing. The collage and magazine tests then count cells that hold a bitmap, and the scrapbook
 * test counts stickers. Two edge cases check a collage opened with no photos and the message shown
 * when no photo loads.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.activity.MagzineActivity;
import com.welvenex.eidstorymaker.activity.ScrapBookActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.canvas.LayoutImageView;

/** Each editor opens on two picked photos without an error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensEditorsTest {

    /**
     * Writes a red and then a blue 400x300 JPEG named photo0 and photo1, so repeated calls
     * overwrite the same files.
     */
    private static ArrayList<String> twoPhotos() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        ArrayList<String> uris = new ArrayList<>();
        int[] colors = {Color.RED, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawColor(colors[i]);
            File file = new File(context.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            uris.add(Uri.fromFile(file).toString());
        }
        return uris;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Forty rounds of 25 ms real sleep and 100 ms of looper time. That is about a second of
        // wall time and four seconds of looper time for background loading to post back.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // A finishing activity means the editor closed itself instead of staying open.
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Counts the puzzle's cells whose bitmap is set. Exactly two must be filled, no more and no
     * fewer.
     */
    private static void assertCellsFilled(Activity activity) {
        CollageOperationView collage = activity.findViewById(R.id.collage_operation);
        assertNotNull(collage.getPuzzle());
        int filled = 0;
        for (LayoutImageView cell : collage.getPuzzle().getImageLayouts()) {
            if (cell.getmBitmap() != null) {
                filled++;
            }
        }
        assertEquals(2, filled);
    }

    @Test
    public void templateCollageOpensOnTwoPhotos() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TemplateCollageActivity.class);
        intent.putStringArrayListExtra("uris", twoPhotos());
        intent.putExtra("image_Number", 2);
        assertCellsFilled(open(TemplateCollageActivity.class, intent));
    }

    @Test
    public void templateCollageWithNoPhotosOpensEmpty() throws Exception {
        // With an empty uris list and no image count, the collage gets no puzzle at all.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), TemplateCollageActivity.class);
        intent.putStringArrayListExtra("uris", new ArrayList<>());
        CollageOperationView collage = open(TemplateCollageActivity.class, intent).findViewById(R.id.collage_operation);
        assertNull(collage.getPuzzle());
    }

    @Test
    public void magazineOpensOnTwoPhotos() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MagzineActivity.class);
        intent.putStringArrayListExtra("uris", twoPhotos());
        // The first magazine of the two-photo tab.
        intent.putExtra("magzine_id", 13);
        assertCellsFilled(open(MagzineActivity.class, intent));
    }

    @Test
    public void scrapbookOpensOnTwoPhotos() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ScrapBookActivity.class);
        intent.putStringArrayListExtra("uris", twoPhotos());
        // The scrapbook must end up with one sticker for each of the two photos.
        intent.putExtra("image_number", 2);
        ScrapBookActivity scrapbook = open(ScrapBookActivity.class, intent);
        com.welvenex.scrapbook.widget.ScrapView scrap = scrapbook.findViewById(R.id.view_scrap);
        assertEquals(2, scrap.getSurfaceView().getStickersCount());
    }

    @Test
    public void scrapbookSaysSoWhenNoPhotoLoads() throws Exception {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), ScrapBookActivity.class);
        ArrayList<String> gone = new ArrayList<>();
        // A file uri to a path that does not exist, so no photo can load. The loading dialog must
        // already be closed, and the toast must say so.
        gone.add(Uri.fromFile(new File("/nowhere/photo.jpg")).toString());
        intent.putStringArrayListExtra("uris", gone);
        open(ScrapBookActivity.class, intent);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The image does not exist!", ShadowToast.getTextOfLatestToast());
    }
}
