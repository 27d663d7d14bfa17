/*
 * Robolectric tests of the scrapbook cut-out activity. Each test opens the activity on a generated
 * photo and cuts it in one of three ways: along a drawn outline, along the default shape, or to a
 * crop frame dragged by a finger. It then presses the cut button and reads the resulting PNG from
 * BitmapFileCache. open waits until the photo is shown and lets layout settle before any gesture
 * is made. cut checks that the activity finished with result code 1 and returned the photo Uri.
 * The static fields on CollageQuickApplication tell the paths apart: the outline and shape cuts
 * set cutoutPath, while the crop leaves it null.
 */
package textcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static textcut.TextcutTestSupport.clear;
import static textcut.TextcutTestSupport.diamond;
import static textcut.TextcutTestSupport.opaque;
import static textcut.TextcutTestSupport.stroke;
import static textcut.TextcutTestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.CropImageView;
import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.activity.CutoutActivity;
import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import cache.BitmapFileCache;

/** The scrapbook's cut-out screen cuts by outline, by shape or by crop into the "cutout.png" cache file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextcutCropCutoutTest {

    private Uri photo;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh photo file is written before every test.
        photo = Uri.fromFile(TextcutTestSupport.writePhoto(new File(app.getCacheDir(), "photo.png")));
    }

    private CutoutActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutoutActivity.class)
                .putExtra("uri", photo.toString()).putExtra("iconScrapCropSize", 400);
        CutoutActivity activity = Robolectric.buildActivity(CutoutActivity.class, intent).setup().get();
        ImageView image = activity.findViewById(R.id.img_edit);
        // The drawable arrives on a later looper turn; the 400 ms idle afterwards lets layout
        // finish so that view sizes used for gesture coordinates are final.
        waitFor(() -> image.getDrawable() != null);
        TextcutTestSupport.idle(400);
        return activity;
    }

    private Bitmap cut(CutoutActivity activity) throws Exception {
        activity.findViewById(R.id.btn_cutout).performClick();
        // Polls because the cut may finish on a later looper turn rather than inside performClick.
        waitFor(activity::isFinishing);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(photo.toString(), shadowOf(activity).getResultIntent().getStringExtra("imageUri"));
        Bitmap png = BitmapFileCache.load("cutout.png");
        assertNotNull(png);
        return png;
    }

    @Test
    public void cutsAlongADrawnOutline() throws Exception {
        CutoutActivity activity = open();
        stroke(activity.findViewById(R.id.cutout_view), diamond());
        Bitmap png = cut(activity);
        // The PNG is trimmed to the outline's bounds, so its width is near 100 px, within 3 px for
        // rounding, rather than the photo's full width.
        assertEquals(100, png.getWidth(), 3);
        // A corner pixel outside the diamond must be transparent.
        assertTrue(clear(png, 2, 2));
        // A red left quarter and a blue right quarter show the cut keeps both halves of the photo
        // at full opacity.
        assertTrue(opaque(png, png.getWidth() / 4, png.getHeight() / 2, Color.RED));
        assertTrue(opaque(png, png.getWidth() * 3 / 4, png.getHeight() / 2, Color.BLUE));
        assertNotNull(CollageQuickApplication.cutoutPath);
        assertTrue(CollageQuickApplication.cutoutClosed);
    }

    @Test
    public void cutsAlongTheDefaultShape() throws Exception {
        CutoutActivity activity = open();
        activity.findViewById(R.id.btn_shape).performClick();
        TextcutTestSupport.idle(300);
        Bitmap png = cut(activity);
        // The default shape trims to about 90 px wide.
        assertEquals(90, png.getWidth(), 3);
        assertTrue(clear(png, 1, 1));
        // Sampled 5 px left of centre, so the point stays in the red half.
        assertTrue(opaque(png, png.getWidth() / 2 - 5, png.getHeight() / 2, Color.RED));
        assertNotNull(CollageQuickApplication.cutoutPath);
    }

    @Test
    public void cropsToTheFrameMovedByAFinger() throws Exception {
        CutoutActivity activity = open();
        // Crop tapped before the shape panel has slid up: the panel is gone, nothing slides in.
        activity.findViewById(R.id.btn_shape).performClick();
        activity.findViewById(R.id.btn_crop).performClick();
        CropImageView crop = activity.findViewById(R.id.cropImageView);
        assertEquals(View.VISIBLE, crop.getVisibility());
        TextcutTestSupport.idle(100);
        // the full-size frame spans the shown photo (320x240 in the middle of the view); its
        // top-left corner is dragged right by half the photo's width
        float top = (crop.getHeight() - 240) / 2f / crop.getHeight();
        // The finger moves across at the frame's top edge, and the last point repeats before
        // release.
        stroke(crop, new float[][]{{0f, top}, {0.25f, top}, {0.5f, top}, {0.5f, top}});
        Bitmap png = cut(activity);
        // The crop comes out about 100 x 150 with blue at its centre (50, 75).
        assertEquals(100, png.getWidth(), 2);
        assertEquals(150, png.getHeight(), 2);
        assertTrue(opaque(png, 50, 75, Color.BLUE));
        // The crop path leaves cutoutPath unset, unlike the outline and shape cuts.
        assertNull(CollageQuickApplication.cutoutPath);
    }
}
