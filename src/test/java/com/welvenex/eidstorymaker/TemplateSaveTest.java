/*
 * Follows SAVE from the editor to the share screen. After AlbumShareTest.phoneStorage prepares
 * storage and the editor opens with two photos, the share button writes the collage as a JPEG,
 * sets ShareHolder's static path and URI, and starts ShareActivity. The first test checks the
 * file's folder, JPEG signature and pixels, then follows share-more into a chooser and reads the
 * sent stream back through the app's FileProvider. The second swaps in a media store that enters
 * no row and checks that the save still closes its progress dialog and starts nothing.
 */
package com.welvenex.eidstorymaker;

import static com.welvenex.eidstorymaker.TemplateEditorSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.welvenex.eidstorymaker.share.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import holder.ShareHolder;

/** SAVE writes the collage as a JPEG and the share screen sends that file on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateSaveTest {

    /**
     * Created inside each test, after storage is prepared, rather than in a setup method.
     */
    private TemplateEditorSupport user;

    @After
    public void tearDown() {
        user.close();
    }

    @Test
    public void saveWritesAJpegIntoPicturesAndShareMoreSendsItThroughTheFileProvider() throws Exception {
        AlbumShareTest.phoneStorage();
        user = new TemplateEditorSupport();
        user.openFromCollageCard(2);
        user.tap(R.id.btn_share);
        // The save runs in the background, so the test waits until the next activity has been
        // started before taking it.
        waitFor(() -> shadowOf(user.editor).peekNextStartedActivity() != null);
        Intent next = shadowOf(user.editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());

        // ShareHolder.imagePath is static and set by the save.
        File saved = new File(ShareHolder.imagePath);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                user.editor.getString(R.string.app_name));
        assertEquals(folder, saved.getParentFile());
        try (InputStream in = new FileInputStream(saved)) {
            // Every JPEG file begins with the bytes FF D8.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The collage as on screen: the first photo on the left, the second on the right.
        TemplateEditorSupport.assertNear("left", TemplateEditorSupport.COLORS[0], image.getPixel(image.getWidth() / 4, image.getHeight() / 2));
        TemplateEditorSupport.assertNear("right", TemplateEditorSupport.COLORS[1], image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2));
        assertNotNull(image);
        assertNotNull(ShareHolder.uri);

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        share.findViewById(R.id.btn_share_more).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority must be the package name plus .provider, the authority looked up
        // below.
        String authority = share.getPackageName() + ".provider";
        assertEquals(authority, stream.getAuthority());

        // The receiving app reads the file through the app's FileProvider.
        ProviderInfo info = share.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        // The FileProvider is created by hand from its manifest info, including its meta-data, so
        // the content URI can be opened below.
        Robolectric.buildContentProvider(FileProvider.class).create(info);
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            // The decoded stream must match the saved image's size, showing that the same file was
            // sent.
            assertEquals(image.getWidth(), sent.getWidth());
            assertEquals(image.getHeight(), sent.getHeight());
        }
    }

    /** A media store that enters no row. */
    public static class NoRowStore extends GalleryMediaStore {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null makes every insert yield no URI.
            return null;
        }
    }

    @Test
    public void aSaveThatGetsNoUriStillClosesTheProgressDialog() throws Exception {
        AlbumShareTest.phoneStorage();
        user = new TemplateEditorSupport();
        user.openFromCollageCard(2);
        // Registered under the media store authority only after the editor is open, so the photos
        // were already entered and only the save meets this store.
        Robolectric.setupContentProvider(NoRowStore.class, MediaStore.AUTHORITY);
        // Cleared so the wait below sees the path set by this save, not one left over from an
        // earlier test.
        ShareHolder.imagePath = null;
        user.tap(R.id.btn_share);
        waitFor(() -> ShareHolder.imagePath != null);
        TemplateEditorSupport.settle();
        // Even without a URI, the progress dialog must be closed and no share screen started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(user.editor).peekNextStartedActivity());
    }
}
