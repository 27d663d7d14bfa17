/*
 * Tests the collage layout engine through CollageOperationView, using helpers from
 * LayoutTestSupport. Tests get a sized CollageOperationView from collage, apply a template JSON
 * with photos through load, which returns the PuzzleLayout, send motion events with touch, and let
 * pending work finish with settle or waitFor. They check that dragging a border resizes both
 * neighbours, that a long press and drag swaps photos, and that round corners, padding and shadow
 * each change the export. Further tests check the export's layer order, that shaped cells clip
 * their photos, that shadows follow the export height, that fixed-index cells fall back to photo
 * order and that layout items compare by name.
 */
package layoutengine;

import static layoutengine.LayoutTestSupport.centerColor;
import static layoutengine.LayoutTestSupport.collage;
import static layoutengine.LayoutTestSupport.load;
import static layoutengine.LayoutTestSupport.photos;
import static layoutengine.LayoutTestSupport.settle;
import static layoutengine.LayoutTestSupport.touch;
import static layoutengine.LayoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.robolectric.RuntimeEnvironment;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.view.CollageOperationView;
import com.welvenex.eidstorymaker.view.ShadowBackgroundView;
import com.welvenex.lib.collage.CollageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.background.MagazineCatalog;
import app.background.MagazineItem;
import app.canvas.Connector;
import app.canvas.LayoutGroup;
import app.canvas.LayoutImageView;
import app.canvas.ShapeGroup;
import app.layout.ImageExtras;
import app.layout.LayoutConfig;
import app.layout.builder.PuzzleLayout;
import app.layout.builder.PuzzleLayoutBuilder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutCollageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void draggingABorderResizesTheCellsBesideIt() throws Exception {
        CollageOperationView collage = collage(300, 300);
        CollageView view = collage.findViewById(R.id.collage_view);
        // a touch before the template is in place passes through
        touch(view, MotionEvent.ACTION_DOWN, 150, 150);
        touch(view, MotionEvent.ACTION_UP, 150, 150);
        // Template t0 with two photos: cell 0 red on the left, cell 1 blue on the right.
        PuzzleLayout puzzle = load(collage, "template/2/t0.json", null, photos(context, Color.RED, Color.BLUE));
        LayoutImageView left = puzzle.getImageLayouts().get(0);
        LayoutImageView right = puzzle.getImageLayouts().get(1);
        RectF leftBefore = new RectF();
        RectF rightBefore = new RectF();
        left.getLocationRect(leftBefore);
        right.getLocationRect(rightBefore);
        // The view width in whole pixels before the drag, compared later with a tolerance because
        // layout rounds to ints.
        int leftWidth = left.getWidth();

        // The press lands on the shared border, at the left cell's right edge and vertical centre,
        // and is dragged 30 pixels right.
        float y = leftBefore.centerY();
        touch(view, MotionEvent.ACTION_DOWN, leftBefore.right, y);
        touch(view, MotionEvent.ACTION_MOVE, leftBefore.right + 30, y);
        touch(view, MotionEvent.ACTION_UP, leftBefore.right + 30, y);
        settle();

        RectF leftAfter = new RectF();
        RectF rightAfter = new RectF();
        left.getLocationRect(leftAfter);
        right.getLocationRect(rightAfter);
        // The left cell grows by 30 and the right shrinks by 30, and their edges still meet. The
        // view width is allowed 2 pixels for rounding.
        assertEquals(leftBefore.width() + 30, leftAfter.width(), 0.01);
        assertEquals(rightBefore.width() - 30, rightAfter.width(), 0.01);
        assertEquals(leftAfter.right, rightAfter.left, 0.01);
        assertEquals(leftWidth + 30, left.getWidth(), 2);

        // The square photo covers its taller cell: its colour reaches all four corners.
        Bitmap drawn = Bitmap.createBitmap(left.getWidth(), left.getHeight(), Bitmap.Config.ARGB_8888);
        // The cell is drawn into a bitmap of its own size, and each probe sits one pixel in from
        // an edge.
        left.draw(new Canvas(drawn));
        for (int[] corner : new int[][] {{1, 1}, {drawn.getWidth() - 2, 1}, {1, drawn.getHeight() - 2},
                {drawn.getWidth() - 2, drawn.getHeight() - 2}}) {
            assertEquals(Color.RED, drawn.getPixel(corner[0], corner[1]));
        }
    }

    @Test
    public void swappingTwoCellsSwapsTheirPhotos() throws Exception {
        CollageOperationView collage = collage(300, 300);
        PuzzleLayout puzzle = load(collage, "template/2/t0.json", null, photos(context, Color.RED, Color.BLUE));
        CollageView view = collage.findViewById(R.id.collage_view);
        LayoutImageView first = puzzle.getImageLayouts().get(0);
        LayoutImageView second = puzzle.getImageLayouts().get(1);
        RectF from = new RectF();
        RectF to = new RectF();
        first.getLocationRect(from);
        second.getLocationRect(to);

        // The long press puts the cell into swap mode; the drag then goes from the first cell's
        // centre to the second's.
        first.performLongClick();
        settle();
        touch(view, MotionEvent.ACTION_DOWN, from.centerX(), from.centerY());
        touch(view, MotionEvent.ACTION_MOVE, to.centerX(), to.centerY());
        touch(view, MotionEvent.ACTION_UP, to.centerX(), to.centerY());
        settle();

        assertEquals(Color.BLUE, centerColor(first));
        assertEquals(Color.RED, centerColor(second));
    }

    @Test
    public void roundCornersPaddingAndShadowChangeTheRenderedPicture() throws Exception {
        CollageOperationView collage = collage(300, 300);
        // Four photos in template 4/t0. Each setting is added on top of the last, and each export
        // is compared with the previous one, so each step alone must change the picture: roundness
        // 0.5, padding 40, then shadow.
        load(collage, "template/4/t0.json", null, photos(context, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW));
        Bitmap plain = collage.getResultBitmap();

        collage.setLayoutRound(0.5f);
        settle();
        Bitmap round = collage.getResultBitmap();
        assertFalse(plain.sameAs(round));

        collage.setAllpadding(40);
        settle();
        Bitmap padded = collage.getResultBitmap();
        assertFalse(round.sameAs(padded));

        collage.setShadow(true);
        settle();
        Bitmap shadowed = collage.getResultBitmap();
        assertFalse(padded.sameAs(shadowed));
    }

    @Test
    public void resultBitmapLayersBackgroundCellsOverlayAndStickers() throws Exception {
        CollageOperationView collage = collage(300, 400);
        // Magazine 13 supplies the layout and background info. Two red photos fill its cells, a
        // 10x10 blue bitmap is the background, and a 40x40 green sticker is placed at half the
        // width and 30 percent of the height.
        MagazineItem magazine = MagazineCatalog.getInstance(context).find(13);
        load(collage, magazine.getLayoutName(), magazine.getBackgroundInfo(), photos(context, Color.RED, Color.RED));
        Bitmap background = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        background.eraseColor(Color.BLUE);
        collage.setBackground(background);
        Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        sticker.eraseColor(Color.GREEN);
        collage.addStickerFromBitmap(sticker, collage.getWidth() * 0.5f, collage.getHeight() * 0.3f);
        settle();

        Bitmap result = collage.getResultBitmap();
        int w = result.getWidth();
        int h = result.getHeight();
        // The margin shows the background alone.
        assertEquals(Color.BLUE, result.getPixel(2, 2));
        // In a cell the translucent overlay lies over the photo, which hides the background.
        Bitmap overlay = BitmapFactory.decodeStream(context.getAssets().open("magazine/overlay/m13.png"));
        // Under the overlay's centre pixel, the red photo's channels blend as tint * a + photo *
        // (1 - a). With photo red 255 and green and blue 0, an alpha of 0.5 and a tint red of 100
        // would give 50 + 127.5 = 177.5 for red, with a tolerance of 4.
        int tint = overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2);
        int covered = result.getPixel((int) (w * 0.3f), (int) (h * 0.7f));
        float a = Color.alpha(tint) / 255f;
        assertEquals(Color.red(tint) * a + 255 * (1 - a), Color.red(covered), 4);
        assertEquals(Color.green(tint) * a, Color.green(covered), 4);
        assertEquals(Color.blue(tint) * a, Color.blue(covered), 4);
        // The sticker is on top of everything.
        assertEquals(Color.GREEN, result.getPixel((int) (w * 0.5f), (int) (h * 0.3f)));
    }

    @Test
    public void shapedCellsCutTheirPhotosToTheirShape() throws Exception {
        // Two connectors split along a diagonal from (600, 0) to (400, 1000): the middle column
        // shows the left photo above and the right one below.
        CollageOperationView collage = collage(300, 300);
        load(collage, "template/2/t2.json", null, photos(context, Color.RED, Color.BLUE));
        Bitmap result = collage.getResultBitmap();
        int w = result.getWidth();
        int h = result.getHeight();
        // At 30 percent height the middle column is red, and at 70 percent it is blue.
        assertEquals(Color.RED, result.getPixel((int) (w * 0.5f), (int) (h * 0.3f)));
        assertEquals(Color.BLUE, result.getPixel((int) (w * 0.5f), (int) (h * 0.7f)));
        // A hexagon mask and an oval leave the corners of their cell empty.
        for (String template : new String[] {"template/1/t3.json", "template/1/t1.json"}) {
            collage = collage(300, 300);
            load(collage, template, null, photos(context, Color.RED));
            result = collage.getResultBitmap();
            // w and h come from the first export; every collage here is 300x300, so they still
            // fit. The probe at 15 percent of each side must be white.
            assertEquals(template, Color.RED, result.getPixel(w / 2, h / 2));
            assertEquals(template, Color.WHITE, result.getPixel((int) (w * 0.15f), (int) (h * 0.15f)));
        }
    }

    @Test
    public void shapedCellShadowsTakeTheExportHeight() throws Exception {
        CollageOperationView collage = collage(300, 300);
        load(collage, "template/2/t2.json", null, photos(context, Color.RED, Color.BLUE));
        collage.setShadow(true);
        settle();
        ShadowBackgroundView shadow = collage.findViewById(R.id.shadow_view);
        // Straight and rounded edges, drawn for an export half as tall as the view.
        for (float round : new float[] {0f, 0.25f}) {
            collage.setLayoutRound(round);
            Bitmap out = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            // The shadow shows only where the half-height export lies: y 75 is painted and y 250
            // stays transparent, for both straight and rounded edges.
            shadow.drawPuzzle(new Canvas(out), 1, 1, 0, 300, 150, 300, 300);
            assertNotEquals(0, Color.alpha(out.getPixel(150, 75)));
            assertEquals(0, Color.alpha(out.getPixel(150, 250)));
        }
    }

    @Test
    public void cellsFixedToMissingPhotosTakeThePhotosInOrder() throws Exception {
        // Each cell is fixed to photo index 3, which does not exist among two photos, so the cells
        // take the photos in order. Once cell 1 shows yellow, cell 0 must show green.
        CollageOperationView collage = collage(300, 300);
        PuzzleLayout puzzle = load(collage, "template/2/t0.json", null, photos(context, Color.RED, Color.BLUE));
        for (LayoutImageView cell : puzzle.getImageLayouts()) {
            cell.setImageExtras(new ImageExtras(new JSONObject("{\"index\":3}")));
        }
        collage.setImages(photos(context, Color.GREEN, Color.YELLOW));
        waitFor(() -> centerColor(puzzle.getImageLayouts().get(1)) == Color.YELLOW);
        assertEquals(Color.GREEN, centerColor(puzzle.getImageLayouts().get(0)));
    }

    @Test
    public void itemsMatchByNameAndACellTakesATouchBeforeItsPuzzle() {
        // Names read separately from a template are equal but distinct strings.
        LayoutImageView cell = new LayoutImageView(context);
        // new String gives distinct instances with equal text. The three assertions run in a cycle
        // across the three item types, so equality depends on the name alone.
        cell.setName(new String("c0"));
        LayoutGroup band = new LayoutGroup();
        band.setName(new String("c0"));
        ShapeGroup group = new ShapeGroup();
        group.setName(new String("c0"));
        assertEquals(cell, band);
        assertEquals(band, group);
        assertEquals(group, cell);

        // A cell that belongs to no puzzle still takes an ACTION_DOWN inside its location rect and
        // returns true.
        cell.setLocationRect(new RectF(0, 0, 100, 100));
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
        assertTrue(cell.onTouchEvent(down));
    }

    @Test
    public void connectorWithOnlyDefaultLinesKeepsThem() throws Exception {
        // The layout size is set before building. Lines and rects use 0..1000 template
        // coordinates, and the component names only the default top and left lines, which the
        // Connector keeps, two in all.
        LayoutConfig.setSize(300, 300);
        PuzzleLayoutBuilder builder = new PuzzleLayoutBuilder(context);
        builder.addLine("top", new Rect(0, 0, 1000, 0));
        builder.addLine("left", new Rect(0, 0, 0, 1000));
        JSONObject json = new JSONObject("{\"connector\":true,\"lines\":\"top,left\"}");
        builder.addComponent("c0", new Rect(0, 0, 1000, 1000), new ImageExtras(json));
        assertEquals(2, ((Connector) builder.getPuzzle().getImageLayouts().get(0)).getLineList().size());
    }
}
