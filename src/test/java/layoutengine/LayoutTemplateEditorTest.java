/*
 * Robolectric tests that open the template collage editor with four generated solid-colour photos.
 * They check that each photo lands in its own cell, that the cells form a 2 x 2 grid, and that
 * switching template builds a new layout carrying the same photos in the same order. A last test
 * checks that the page strip's adapter shows a red photo on a page whose background asks for the
 * image. open builds the launch intent. assertPhotosInOrder first waits until every cell holds a
 * bitmap, because photo loading finishes on later looper turns, and then compares each cell's
 * centre pixel with COLORS by index.
 */
package layoutengine;

import static layoutengine.LayoutTestSupport.centerColor;
import static layoutengine.LayoutTestSupport.photos;
import static layoutengine.LayoutTestSupport.settle;
import static layoutengine.LayoutTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.RectF;
import android.net.Uri;
import android.widget.ImageView;

import com.welvenex.eidstorymaker.R;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.adapter.PuzzlePageAdapter;
import app.canvas.LayoutImageView;
import app.layout.BackgroundSpec;
import app.layout.builder.PuzzleLayout;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutTemplateEditorTest {

    /**
     * Colours in launch order: index i is the expected centre colour of cell i, and the length 4
     * is also the expected cell count.
     */
    private static final int[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};

    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the editor as the home strip's "4 photos, template 8" entry does. */
    private TemplateCollageActivity open() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        for (Uri uri : photos(context, COLORS)) {
            uris.add(uri.toString());
        }
        // The extras give the photo list, an image count of 4 matching the four Uris written by
        // photos, and the template number.
        Intent intent = new Intent(context, TemplateCollageActivity.class);
        intent.putStringArrayListExtra("uris", uris);
        intent.putExtra("image_Number", 4);
        intent.putExtra("templateNumber", 8);
        intent.putExtra("isFunnyTemplate", true);
        return Robolectric.buildActivity(TemplateCollageActivity.class, intent).setup().get();
    }

    private static void assertPhotosInOrder(PuzzleLayout puzzle) throws Exception {
        // Polls until no cell's bitmap is null; waitFor throws "timed out" if some cell never
        // fills after about 200 rounds.
        waitFor(() -> {
            for (LayoutImageView cell : puzzle.getImageLayouts()) {
                if (cell.getmBitmap() == null) {
                    return false;
                }
            }
            return true;
        });
        List<LayoutImageView> cells = puzzle.getImageLayouts();
        assertEquals(COLORS.length, cells.size());
        for (int i = 0; i < cells.size(); i++) {
            // A centre sample works because every source photo is one solid colour, so scaling or
            // cropping into the cell cannot change the colour at its middle.
            assertEquals("cell " + i, COLORS[i], centerColor(cells.get(i)));
        }
    }

    @Test
    public void templateForFourPhotosPutsEachPhotoInItsCell() throws Exception {
        TemplateCollageActivity activity = open();
        CollageOperationView collage = activity.findViewById(R.id.collage_operation);
        PuzzleLayout puzzle = collage.getPuzzle();
        assertPhotosInOrder(puzzle);
        // Template 8 for four photos is a 2 x 2 grid, cells row by row.
        RectF[] rects = new RectF[4];
        for (int i = 0; i < 4; i++) {
            rects[i] = new RectF();
            puzzle.getImageLayouts().get(i).getLocationRect(rects[i]);
        }
        // Horizontal neighbours must not overlap: cell 0 ends where cell 1 starts, and cell 2 ends
        // where cell 3 starts, allowing 1 pixel of rounding.
        assertTrue(rects[0].right <= rects[1].left + 1 && rects[2].right <= rects[3].left + 1);
        // Vertical neighbours likewise: the top row ends where the bottom row starts, again within
        // 1 pixel.
        assertTrue(rects[0].bottom <= rects[2].top + 1 && rects[1].bottom <= rects[3].top + 1);
        assertEquals(rects[0].width(), rects[3].width(), 1);
    }

    @Test
    public void switchingTemplateKeepsThePhotos() throws Exception {
        TemplateCollageActivity activity = open();
        CollageOperationView collage = activity.findViewById(R.id.collage_operation);
        PuzzleLayout first = collage.getPuzzle();
        assertPhotosInOrder(first);

        // Selects another template; settle then runs the posted rebuild so that getPuzzle returns
        // the new layout.
        activity.onPuzzleClick(3);
        settle();
        PuzzleLayout second = collage.getPuzzle();
        // A new PuzzleLayout object proves the photos were reloaded into new cells rather than
        // checked again on the old ones.
        assertNotSame(first, second);
        assertPhotosInOrder(second);
    }

    @Test
    public void stripGivesAPhotoBackgroundPageItsBlurredPhotoAfterARegistryPage() throws Exception {
        List<PuzzleLayout> pages = new ArrayList<>();
        // Page 0 names a background entry, and page 1 asks for the image background; binding
        // position 1 checks the photo page still works when another kind of page comes before it.
        for (String background : new String[] {"{\"background\":\"C6\"}", "{\"image_background\":1}"}) {
            PuzzleLayout page = new PuzzleLayout();
            page.setBackground(new BackgroundSpec("t", new JSONObject(background)));
            pages.add(page);
        }
        PuzzlePageAdapter adapter = new PuzzlePageAdapter(context, pages);
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // One 60x60 solid red bitmap; blurring a solid colour leaves it unchanged, so the centre
        // of the shown bitmap must still be red.
        adapter.setBitmaps(Collections.singletonList(photo));
        // Called directly with a null parent and view type 0, without a RecyclerView around the
        // adapter.
        PuzzlePageAdapter.PuzzleViewHolder holder = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(holder, 1);
        ImageView image = holder.itemView.findViewById(R.id.bg_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }
}
