/*
 * Exercises the background catalogue under Robolectric with native graphics, so bitmap pixels are
 * real values. Most tests look items up in the singleton BackgroundRegistry, by id or by type and
 * position, and compare the item's bitmap with its asset or with known pixels. The photo tests
 * write a 600x600 half-red, half-blue PNG whose sharp seam lets them measure the blur. The wash
 * test drives CollageOperationView through its loading listener and pumps the main looper until
 * the background is set. The memory flags on CollageQuickApplication are static, so setUp resets
 * them before every test.
 */
package items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.welvenex.eidstorymaker.R;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import app.background.SolidColorItem;
import app.background.TiledPortraitItem;
import app.background.UriImageItem;
import model.AssetItem;
import model.ListEntry;

/** The background catalogue: each kind of item gives its bitmap; the registry finds items. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsBackgroundTest {

    private Application app;
    private BackgroundRegistry registry;

    /**
     * getInstance returns one shared registry, so tests see the same item instances; the static
     * flags are reset so no test inherits another's memory state.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CollageQuickApplication.lowMemory = false;
        CollageQuickApplication.midMemory = false;
        registry = BackgroundRegistry.getInstance(app);
    }

    /**
     * Decodes the raw asset at path so a test can compare an item's output with its source image.
     */
    private Bitmap asset(String path) throws Exception {
        return BitmapFactory.decodeStream(app.getAssets().open(path));
    }

    @Test
    public void solidColourIsASmallBitmapOfItsColour() {
        // C3 must resolve to a SolidColorItem whose bitmap is 20 pixels wide; (10, 10) is its
        // middle.
        AssetItem item = registry.findById("C3");
        assertTrue(item instanceof SolidColorItem);
        Bitmap bitmap = item.getBitmap();
        assertEquals(20, bitmap.getWidth());
        assertEquals(Color.parseColor("#4285f4"), bitmap.getPixel(10, 10));
    }

    @Test
    public void imageBackgroundIsItsWholeAsset() throws Exception {
        // C6 is also a ListEntry, whose image file name gives the asset. Equal width, height and
        // pixel (5, 5) show the asset is used as it is, unscaled.
        CollageItem item = (CollageItem) registry.findById("C6");
        Bitmap expected = asset(((ListEntry) item).getImageFileName());
        Bitmap bitmap = item.getBitmap();
        assertEquals(expected.getWidth(), bitmap.getWidth());
        assertEquals(expected.getHeight(), bitmap.getHeight());
        assertEquals(expected.getPixel(5, 5), bitmap.getPixel(5, 5));
    }

    @Test
    public void patternIsTiledOverAPortrait800x1000() throws Exception {
        // Index 4 among TILE items; the centre pixel of its tile is the reference colour.
        CollageItem item = (CollageItem) registry.getItemOf(4, BackgroundType.TILE);
        assertTrue(item instanceof TiledPortraitItem);
        Bitmap tile = asset(item.getImageFileName());
        int dot = tile.getPixel(tile.getWidth() / 2, tile.getHeight() / 2);

        // Because the pattern repeats in whole tiles from the origin, moving 10 tile widths right
        // and 20 tile heights down lands on the same spot. The top-left pixel keeps alpha 0, so
        // the tile's transparency is not filled in.
        Bitmap bitmap = item.getBitmap();
        assertEquals(800, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
        int cx = tile.getWidth() / 2;
        assertEquals(dot, bitmap.getPixel(cx, cx));
        assertEquals(dot, bitmap.getPixel(cx + 10 * tile.getWidth(), cx + 20 * tile.getHeight()));
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
    }

    /**
     * Each column is red left of x 300 and blue from there on, and the PNG goes to the cache
     * directory so it can be read back through a file Uri.
     */
    private Uri halfRedHalfBluePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                photo.setPixel(x, y, x < 300 ? Color.RED : Color.BLUE);
            }
        }
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void photoBackgroundIsBlurred() throws Exception {
        // The item reads the file through the context it is given, and setUri points it at the
        // generated photo.
        UriImageItem item = new UriImageItem();
        item.setContext(app);
        item.setUri(halfRedHalfBluePhoto());

        // The 600x600 photo comes back 300x300. At the seam (x 150) both red and blue exceed 60,
        // so the colours were mixed. At x 5 and x 294 the colours are pure, so the blur spreads
        // less than the 145 pixels between each probe and the seam.
        Bitmap bitmap = item.getBitmap();
        assertEquals(300, bitmap.getWidth());
        assertEquals(300, bitmap.getHeight());
        int seam = bitmap.getPixel(150, 150);
        assertTrue(Color.red(seam) > 60 && Color.blue(seam) > 60);
        assertEquals(Color.RED, bitmap.getPixel(5, 150));
        assertEquals(Color.BLUE, bitmap.getPixel(294, 150));
    }

    @Test
    public void blurredPhotoBackgroundGetsItsWhiteWash() throws Exception {
        // The view is built without attributes. The listener sets a one-element array because an
        // anonymous class can only capture effectively final locals.
        CollageOperationView collage = new CollageOperationView(app, null);
        final boolean[] set = new boolean[1];
        collage.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
            @Override
            public void onBackgroundSet() {
                set[0] = true;
            }

            @Override
            public void onImagesSet() {
            }
        });
        collage.setBlurBackground(halfRedHalfBluePhoto());
        // Waits at most 500 rounds of 5 ms, idling the main looper each round so a result posted
        // there is delivered.
        for (int i = 0; i < 500 && !set[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageView bg = collage.findViewById(R.id.bg_image);
        Bitmap bitmap = ((BitmapDrawable) bg.getDrawable()).getBitmap();
        // The left half is pure red under a 20 percent white wash. Red stays 255, and green and
        // blue rise from 0 to 255 * 0.2 = 51, within 2.
        assertEquals(400, bitmap.getWidth());
        int left = bitmap.getPixel(5, 200);
        assertEquals(255, Color.red(left));
        assertTrue(Math.abs(Color.green(left) - 51) <= 2 && Math.abs(Color.blue(left) - 51) <= 2);
        int seam = bitmap.getPixel(200, 200);
        // The seam threshold is higher than in the unwashed test because the wash adds white to
        // every channel.
        assertTrue(Color.red(seam) > 100 && Color.blue(seam) > 100);
    }

    @Test
    public void registryFindsItemsByIdTypeAndPosition() {
        // 167 entries in all, and entry 0 is named bg_blur.
        assertEquals(167, registry.getCount());
        assertEquals("bg_blur", registry.getItem(0).getName());

        // findById returns the very instance held by type lists. indexOf gives -1 for an item that
        // is not in the requested type.
        AssetItem texture = registry.getItemOf(0, BackgroundType.TEXTURE);
        assertEquals("T1", texture.getName());
        assertSame(texture, registry.findById("T1"));
        assertEquals(0, registry.indexOf((CollageItem) texture, BackgroundType.TEXTURE));
        assertEquals(-1, registry.indexOf((CollageItem) texture, BackgroundType.TILE));
        AssetItem triangle = registry.getItemOf(0, BackgroundType.TRIANGLE);
        assertSame(triangle, registry.findById(triangle.getName()));

        assertEquals(21, registry.countOf(BackgroundType.COLOR));
        assertEquals(18, registry.countOf(BackgroundType.MOUTH));
        // The last texture is T12 at index 11, so the texture list counts from T1 at 0. An unknown
        // id gives null.
        CollageItem last = registry.getLastTextureItem();
        assertEquals("T12", last.getName());
        assertEquals(11, registry.indexOf(last, BackgroundType.TEXTURE));
        assertNotNull(last.getIconBitmap());
        assertNotEquals(null, registry.findById("CH13"));
        assertEquals(null, registry.findById("nope"));
    }
}
