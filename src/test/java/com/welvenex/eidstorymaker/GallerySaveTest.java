/*
 * Saves a 60x40 bitmap, red on the left half and blue on the right, through ImageSaver, then
 * checks the file and the MediaStore row the callback reports. The result arrives through a
 * callback, so the test blocks on a latch and passes values out through one-element arrays that
 * the anonymous callback can write. It then decodes the file to check its format, size and both
 * halves' colours, and queries the reported URI for its DATA column.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import saving.ImageSaver;
import saving.SaveCallback;
import saving.SaveDirectory;

/** Saving an editor's picture: a JPEG in Pictures/<app name>, entered into the MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GallerySaveTest {

    @Test
    public void savesAJpegOfThePictureAndReportsItsPathAndUri() throws Exception {
        GalleryMediaStore store = GalleryMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        // Blue covers x 30 to 60 and the red background keeps x 0 to 30, so the colours split down
        // the middle.
        canvas.drawRect(30, 0, 60, 40, paint);

        // Single-element arrays are used because the anonymous callback can only capture
        // effectively final locals. It writes into them instead.
        final String[] path = new String[1];
        final Uri[] uri = new Uri[1];
        final CountDownLatch done = new CountDownLatch(1);
        ImageSaver.save(app, picture, SaveDirectory.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveCallback() {
            @Override
            public void onSaved(String savedPath, Uri savedUri) {
                path[0] = savedPath;
                uri[0] = savedUri;
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                // Counting down on error as well ends the wait straight away. The test then fails
                // at assertNotNull with the path still null.
                done.countDown();
            }
        });
        // await returns false if neither callback arrives within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        assertNotNull(path[0]);
        assertEquals(dir, new File(path[0]).getParentFile());
        assertTrue(path[0].endsWith(".jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path[0])) {
            saved = BitmapFactory.decodeStream(in, null, options);
        }
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        // JPEG is lossy, so channels are compared against thresholds rather than exact values. The
        // samples at x 10 and x 50 lie well away from the colour edge at x 30, where compression
        // blurs.
        assertTrue(Color.red(saved.getPixel(10, 20)) > 200 && Color.blue(saved.getPixel(10, 20)) < 60);
        assertTrue(Color.blue(saved.getPixel(50, 20)) > 200 && Color.red(saved.getPixel(50, 20)) < 60);

        try (Cursor row = app.getContentResolver().query(uri[0],
                new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(path[0], row.getString(0));
        }
        store.shutdown();
    }
}
