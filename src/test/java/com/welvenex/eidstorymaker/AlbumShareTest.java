/*
 * Drives the album and share screens end to end on emulated phone storage. Pictures are saved the
 * way the editors save them, a GalleryMediaStore provider plays the system media index, and the
 * activities are then built and clicked. Helpers wait for background image loads by stepping the
 * main looper, read a view's centre colour by drawing it, and decode whatever file a share intent
 * points at. The storage roots must be joined and the FileProvider cache emptied before anything
 * is saved or shared. The provider and Glide are torn down after each test.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.AlbumActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.share.ShareAlbumActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import holder.ShareHolder;
import saving.ImageSaver;
import saving.SaveCallback;
import saving.SaveDirectory;

/** The album lists the app's saved pictures, newest first; a tapped one is shown and shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumShareTest {

    /**
     * The media provider for the running test, assigned inside the test; stopImageLoader closes
     * its database.
     */
    private GalleryMediaStore store;

    @After
    public void stopImageLoader() {
        // Glide keeps a process-wide instance, so tearing it down stops its loads and caches from
        // carrying over into the next test.
        Glide.tearDown();
        store.shutdown();
    }

    /**
     * On a phone Pictures/ lies in the external storage, under the FileProvider's external-path root; the host
     * gives the two different dirs, and a new one for each test while FileProvider keeps each authority's roots
     * in a static cache: join them and empty the cache.
     */
    static void phoneStorage() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        // sCache is a private static field, so it is reached by reflection. Clearing it makes the
        // provider rebuild its roots from the storage directory that was just set.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Saves a picture of one colour the way the editors do and returns its path. */
    static String save(int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // The callback may run on another thread, so the path comes back through a one-slot array
        // and the latch. onError releases the latch without setting the path, so the method then
        // returns null.
        final String[] path = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        ImageSaver.save(ApplicationProvider.getApplicationContext(), picture, SaveDirectory.PICTURESAPPDIR,
                Bitmap.CompressFormat.JPEG, new SaveCallback() {
                    @Override
                    public void onSaved(String savedPath, Uri savedUri) {
                        path[0] = savedPath;
                        done.countDown();
                    }

                    @Override
                    public void onError(Exception e) {
                        done.countDown();
                    }
                });
        // Fails the test if neither callback arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Spaces successive saves at least 5 ms apart.
        Thread.sleep(5);
        return path[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round advances the main looper by 50 ms of virtual time, so posted work and
        // callbacks run. It also sleeps 10 ms of real time so background threads can progress.
        // After 200 rounds without the condition holding, the test fails with "timed out".
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The colour at the centre of a view, as drawn on the screen. */
    static int centre(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so the view must already be laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The file that the share chooser's ACTION_SEND carries, read back through its content Uri. */
    static Bitmap shared(Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The Uri must carry the app's FileProvider authority. It is read back through the
        // ContentResolver, as a receiving app would read it, and BitmapFactory gives null if the
        // stream is not an image.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welvenex.eidstorymaker.provider", stream.getAuthority());
        try (InputStream in = ApplicationProvider.getApplicationContext().getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean near(int pixel, int color) {
        // Each RGB channel may differ by less than 40, which absorbs JPEG colour drift, and alpha
        // is ignored. Example: pixel (10, 0, 230) against blue (0, 0, 255) differs by 10, 0 and
        // 25, so it counts as near.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void listsSavedPicturesNewestFirstAndTheTappedOneIsShownSharedAndHomeCloses() throws Exception {
        phoneStorage();
        store = GalleryMediaStore.install();
        // Four pictures are made, but the list must show only two. Green's file is removed after
        // saving, and the yellow photo lies under DCIM/Camera outside the app's folder. Blue is
        // saved last, so as the newest it must be row 0.
        String red = save(Color.RED);
        new File(save(Color.GREEN)).delete();
        store.addPhoto("DCIM/Camera/IMG_1.jpg", Color.YELLOW, 5000, 2000000);
        String blue = save(Color.BLUE);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = album.findViewById(R.id.recImages);
        assertEquals(2, list.getAdapter().getItemCount());
        // The test waits until row 1 has its image loaded before it reads row 0's colour.
        waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.album_image)).getDrawable() != null);
        assertTrue(near(centre(list.getChildAt(0).findViewById(R.id.album_image)), Color.BLUE));

        list.getChildAt(1).findViewById(R.id.album_image).performClick();
        assertEquals(red, ShareHolder.imagePath);
        // getNextStartedActivity removes the intent it returns, so the next call sees only the
        // intent from the second tap, the blue one.
        assertEquals(ShareAlbumActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.album_image).performClick();
        assertEquals(blue, ShareHolder.imagePath);
        Intent opened = shadowOf(album).getNextStartedActivity();

        // The share screen is built from the intent the album started, and its preview is awaited
        // before its centre colour is read.
        ShareAlbumActivity share = Robolectric.buildActivity(ShareAlbumActivity.class, opened).setup().get();
        ImageView preview = share.findViewById(R.id.save_image);
        waitFor(() -> preview.getDrawable() != null);
        assertTrue(near(centre(preview), Color.BLUE));

        share.findViewById(R.id.btn_share_more).performClick();
        Bitmap sent = shared(shadowOf(share).getNextStartedActivity());
        // (30, 20) is the centre of the 60×40 picture that save() writes.
        assertTrue(near(sent.getPixel(30, 20), Color.BLUE));

        // Going home must finish the share screen without starting a new activity, leaving the
        // existing home screen running.
        share.findViewById(R.id.save_btn_backhome).performClick();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertFalse(home.isFinishing());

        album.findViewById(R.id.btn_back).performClick();
        assertTrue(album.isFinishing());
    }
}
