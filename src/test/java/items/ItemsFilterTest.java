/*
 * Runs the photo filters through FilterApplier and checks their results and the views that show
 * them. The apply helper hands over a bitmap and a filter type, and FilterApplier answers through
 * a callback that must run on the main looper; the helper pumps the looper until the callback
 * arrives. The singleton FilterRepository supplies 19 filters. The tests check that each filter
 * looks distinct, that NOFILTER returns the source itself and that tones shift a grey pixel their
 * way. They also check that FilterBarView and FilterAdapter show previews and labels, even when a
 * reused holder is rebound before a slow preview arrives.
 */
package items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.adapter.FilterAdapter;
import app.background.FilterRepository;
import app.background2.FilterBarView;
import filter.FilterItem;
import gpu.FilterApplier;
import gpu.GpuFilterType;

/** Each filter recolours a photo its own way; NOFILTER leaves it as it is. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsFilterTest {

    /**
     * A 4x1 strip of one grey, one reddish, one greenish and one bluish pixel, so a shift in any
     * channel changes at least one value.
     */
    private static Bitmap photo() {
        Bitmap bitmap = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(128, 128, 128));
        bitmap.setPixel(1, 0, Color.rgb(200, 60, 40));
        bitmap.setPixel(2, 0, Color.rgb(30, 160, 90));
        bitmap.setPixel(3, 0, Color.rgb(50, 70, 210));
        return bitmap;
    }

    /**
     * Copies all pixels row by row into one array of width times height, with the width as the
     * stride.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] out = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(out, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return out;
    }

    /**
     * One-element arrays let the lambda write results. The callback asserts it runs on the main
     * looper, and the loop waits at most 500 rounds of 5 ms before assertTrue fails on a missing
     * callback.
     */
    private static Bitmap apply(Bitmap src, GpuFilterType type) throws InterruptedException {
        final Bitmap[] result = new Bitmap[1];
        final boolean[] called = new boolean[1];
        FilterApplier.apply(RuntimeEnvironment.getApplication(), src, type, bitmap -> {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            result[0] = bitmap;
            called[0] = true;
        });
        for (int i = 0; i < 500 && !called[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(called[0]);
        return result[0];
    }

    @Test
    public void everyFilterOfTheRepositoryHasItsOwnLook() throws Exception {
        FilterRepository repository = FilterRepository.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(19, repository.getCount());
        Bitmap src = photo();
        int[] original = pixels(src);
        Set<String> looks = new HashSet<>();
        for (int i = 0; i < repository.getCount(); i++) {
            GpuFilterType type = ((FilterItem) repository.getItem(i)).getFilterType();
            Bitmap out = apply(src, type);
            assertNotNull(type.name(), out);
            // NOFILTER must hand back the source instance; every other filter must change at least
            // one pixel.
            if (type == GpuFilterType.NOFILTER) {
                assertSame(src, out);
            } else {
                assertFalse(type.name(), Arrays.equals(original, pixels(out)));
            }
            // Nineteen distinct pixel strings mean no two filters give the same output on this
            // strip.
            looks.add(Arrays.toString(pixels(out)));
        }
        assertEquals(19, looks.size());
        // The source is unchanged after all 19 runs, so filters write their result into another
        // bitmap.
        assertTrue(Arrays.equals(original, pixels(src)));
    }

    @Test
    public void tonesMoveTheColoursTheirNamesSay() throws Exception {
        // A grey 128 pixel: warm raises red above 128 and lowers blue; blue does the reverse; hulk
        // makes green dominant; time orders red over green over blue.
        Bitmap grey = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        grey.setPixel(0, 0, Color.rgb(128, 128, 128));
        int warm = apply(grey, GpuFilterType.TONE_WARM).getPixel(0, 0);
        assertTrue(Color.red(warm) > 128 && Color.blue(warm) < 128);
        int blue = apply(grey, GpuFilterType.TONE_BLUE).getPixel(0, 0);
        assertTrue(Color.blue(blue) > 128 && Color.red(blue) < 128);
        int hulk = apply(grey, GpuFilterType.TONE_HULK).getPixel(0, 0);
        assertTrue(Color.green(hulk) > Color.red(hulk) && Color.green(hulk) > Color.blue(hulk));
        int time = apply(grey, GpuFilterType.TONE_TIME).getPixel(0, 0);
        assertTrue(Color.red(time) > Color.green(time) && Color.green(time) > Color.blue(time));
    }

    @Test
    public void filterBarShowsEachFilteredPreviewWithItsLabel() {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap thumbnail = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.rgb(128, 128, 128));
        // The bar is built around a 300x200 neutral grey thumbnail and laid out 1080x200 so the
        // third tile is bound.
        FilterBarView bar = new FilterBarView(app, thumbnail);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1080, 200);
        RecyclerView list = bar.findViewById(R.id.recycler_view);
        ImageView warmImage = null;
        // Each round idles the looper first and then checks the third tile's image, sleeping
        // between rounds to let the preview work finish, for at most 500 rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            warmImage = list.getChildAt(2).findViewById(R.id.list_item_image);
            if (warmImage.getDrawable() != null) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        TextView label = list.getChildAt(2).findViewById(R.id.filter_item_name_text);
        // The third tile is labelled A2. Its preview is 125 pixels wide and, although the
        // thumbnail is neutral grey, red exceeds blue at (60, 60), so that filter was applied.
        assertEquals("A2", label.getText().toString());
        Bitmap preview = ((BitmapDrawable) warmImage.getDrawable()).getBitmap();
        assertEquals(125, preview.getWidth());
        assertTrue(Color.red(preview.getPixel(60, 60)) > Color.blue(preview.getPixel(60, 60)));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aReusedFilterTileShowsItsOwnPreviewAndName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FilterRepository repository = FilterRepository.getInstance(app);
        // Every filter gets the same 20x20 grey thumbnail, so its preview is computed from that
        // small image.
        Bitmap thumbnail = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.rgb(128, 128, 128));
        for (int i = 0; i < repository.getCount(); i++) {
            ((FilterItem) repository.getItem(i)).setThumbnail(thumbnail);
        }
        FilterItem slow = (FilterItem) repository.getItem(2);
        FilterAdapter adapter = new FilterAdapter(app);
        // A single holder created without a parent is rebound to different positions, as a
        // RecyclerView reuses a row.
        FilterAdapter.FilterViewHolder holder = adapter.onCreateViewHolder(null, 0);
        ImageView image = holder.itemView.findViewById(R.id.list_item_image);
        TextView name = holder.itemView.findViewById(R.id.filter_item_name_text);
        // Binds position 1 and waits for its preview; own is that bitmap.
        adapter.onBindViewHolder(holder, 1);
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap own = ((BitmapDrawable) image.getDrawable()).getBitmap();

        // Scrolled away to a tile without a name and back before that tile's preview is ready.
        slow.setShowText(false);
        // Position 2 is bound with its text hidden, then the holder goes back to position 1 before
        // position 2's preview is ready.
        adapter.onBindViewHolder(holder, 2);
        slow.setShowText(true);
        adapter.onBindViewHolder(holder, 1);
        final boolean[] late = new boolean[1];
        // Asking item 2 for its icon and waiting for the answer makes sure its pending preview has
        // completed. The holder must still show position 1's bitmap and a visible name, so neither
        // the late result nor the hidden-text state of position 2 carries over.
        slow.getAsyncIconBitmap(bitmap -> late[0] = true);
        for (int i = 0; i < 500 && !late[0]; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(late[0]);
        assertSame(own, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, name.getVisibility());
    }
}
