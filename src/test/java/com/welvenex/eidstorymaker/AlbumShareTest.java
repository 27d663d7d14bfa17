package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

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

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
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

    private GalleryMediaStore store;

    @After
    public void stopImageLoader() {
        Glide.tearDown();
        store.shutdown();
    }

    /** Saves a picture of one colour the way the editors do and returns its path. */
    static String save(int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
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
        assertTrue(done.await(10, TimeUnit.SECONDS));
        Thread.sleep(5);
        return path[0];
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The colour at the centre of a view, as drawn on the screen. */
    static int centre(View view) {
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
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.welvenex.eidstorymaker.provider", stream.getAuthority());
        try (InputStream in = ApplicationProvider.getApplicationContext().getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void listsSavedPicturesNewestFirstAndTheTappedOneIsShownSharedAndHomeCloses() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        store = GalleryMediaStore.install();
        String red = save(Color.RED);
        new File(save(Color.GREEN)).delete();
        store.addPhoto("DCIM/Camera/IMG_1.jpg", Color.YELLOW, 5000, 2000000);
        String blue = save(Color.BLUE);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        RecyclerView list = album.findViewById(R.id.recImages);
        assertEquals(2, list.getAdapter().getItemCount());
        waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.album_image)).getDrawable() != null);
        assertTrue(near(centre(list.getChildAt(0).findViewById(R.id.album_image)), Color.BLUE));

        list.getChildAt(1).findViewById(R.id.album_image).performClick();
        assertEquals(red, ShareHolder.imagePath);
        list.getChildAt(0).findViewById(R.id.album_image).performClick();
        assertEquals(blue, ShareHolder.imagePath);
        shadowOf(album).getNextStartedActivity();
        Intent opened = shadowOf(album).getNextStartedActivity();
        assertEquals(ShareAlbumActivity.class.getName(), opened.getComponent().getClassName());

        ShareAlbumActivity share = Robolectric.buildActivity(ShareAlbumActivity.class, opened).setup().get();
        ImageView preview = share.findViewById(R.id.save_image);
        waitFor(() -> preview.getDrawable() != null);
        assertTrue(near(centre(preview), Color.BLUE));

        share.findViewById(R.id.btn_share_more).performClick();
        Bitmap sent = shared(shadowOf(share).getNextStartedActivity());
        assertTrue(near(sent.getPixel(30, 20), Color.BLUE));

        share.findViewById(R.id.save_btn_backhome).performClick();
        assertTrue(share.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
        assertTrue(!home.isFinishing());

        album.findViewById(R.id.btn_back).performClick();
        assertTrue(album.isFinishing());
    }
}
