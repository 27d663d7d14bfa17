/*
 * Follows one picture from a two-photo template editor through ShareActivity. The editor's share
 * button saves the picture and leaves the bitmap and file path in ShareHolder's static fields. It
 * then starts ShareActivity, which reads them. The test checks five things. The share screen shows
 * that bitmap, and declining the rating opens a mail intent. The share button sends the saved
 * file, and back closes only the share screen. An empty holder makes the share screen finish at
 * once, and back-home finishes every screen above Home. Home, gallery and editor are all built
 * first so that their finishing state can be checked at the end.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.AlbumShareTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.share.ShareActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import holder.ShareHolder;

/** After an editor saves, the share screen shows the picture, shares the saved file, asks for a rating, goes back or home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSavedPictureTest {

    /**
     * Created by install inside the test and shut down after it.
     */
    private GalleryMediaStore store;

    @After
    public void stopImageLoader() {
        // Glide keeps a process-wide instance, so it is torn down to give the next test a fresh
        // one.
        Glide.tearDown();
        store.shutdown();
    }

    @Test
    public void showsAndSharesTheSavedPictureAsksForARatingAndHomeClosesTheEditors() throws Exception {
        AlbumShareTest.phoneStorage();
        store = GalleryMediaStore.install();
        // Two photos with different colours, opaque red and opaque blue, so each editor cell can
        // be recognised. The remaining arguments are passed through as given.
        ArrayList<String> uris = new ArrayList<>(List.of(
                store.addPhoto("DCIM/Camera/IMG_1.jpg", 0xFFFF0000, 1000, 2000000).toString(),
                store.addPhoto("DCIM/Camera/IMG_2.jpg", 0xFF0000FF, 2000, 2000000).toString()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("start_activity_key", 1)).setup().get();
        // The editor reads uris and image_Number 2 to build a two-cell puzzle.
        TemplateCollageActivity editor = Robolectric.buildActivity(TemplateCollageActivity.class,
                new Intent().putStringArrayListExtra("uris", uris).putExtra("image_Number", 2)).setup().get();
        CollageOperationView collage = editor.findViewById(R.id.collage_operation);
        // Images load asynchronously, so the test waits until the second cell has its bitmap
        // before sharing. That way the saved picture includes both photos.
        waitFor(() -> collage.getPuzzle() != null && collage.getPuzzle().getImageLayouts().get(1).getmBitmap() != null);

        editor.findViewById(R.id.btn_share).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait. Polling again
        // would take a different entry from the queue.
        waitFor(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), started[0].getComponent().getClassName());
        // Copied now because ShareHolder.bitmap is a shared static field that later steps
        // overwrite and then set to null.
        Bitmap picture = ShareHolder.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        File saved = new File(ShareHolder.imagePath);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started[0]).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.save_image)).getDrawable()).getBitmap();
        // sameAs compares size, config and pixels, so the shown image must be exactly the saved
        // bitmap.
        assertTrue(picture.sameAs(shown));

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog rating = ShadowDialog.getLatestDialog();
        rating.findViewById(R.id.rating_no).performClick();
        assertFalse(rating.isShowing());
        // Declining the rating starts a chooser whose EXTRA_INTENT holds the mail intent, so the
        // inner intent is unwrapped.
        Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        share.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must end in the saved file's name, which ties the share to the file on
        // disk.
        assertEquals(saved.getName(), stream.getLastPathSegment());
        Bitmap sent = AlbumShareTest.shared(chooser);
        assertEquals(picture.getWidth(), sent.getWidth());
        // Width is compared with the in-memory picture and height with the decoded file, so both
        // sources must agree with what is sent.
        assertEquals(BitmapFactory.decodeFile(saved.getPath()).getHeight(), sent.getHeight());

        // Refills the holder so a second share screen can be built from the same started intent.
        ShareHolder.bitmap = picture.copy(Bitmap.Config.ARGB_8888, false);
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, started[0]).setup().get();
        again.findViewById(R.id.save_back).performClick();
        assertTrue(again.isFinishing());
        assertFalse(editor.isFinishing());
        ShareHolder.bitmap = null;
        // With the holder empty, the share screen finishes during setup because it has nothing to
        // show.
        assertTrue(Robolectric.buildActivity(ShareActivity.class, started[0]).setup().get().isFinishing());

        // Back-home finishes the share screen, editor and gallery but leaves Home running and
        // starts no new activity. Home is reached only by closing the screens above it.
        share.findViewById(R.id.save_btn_backhome).performClick();
        assertTrue(share.isFinishing());
        assertTrue(editor.isFinishing());
        assertTrue(gallery.isFinishing());
        assertFalse(home.isFinishing());
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
