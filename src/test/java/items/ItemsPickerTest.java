/*
 * Drives the two background pickers as a user would. Each picker is laid out wide enough for all
 * rows, a type button is tapped, and the picker is laid out again so the RecyclerView binds the
 * new list. Then a row is tapped and the value handed to the listener is checked.
 * BackgroundSelectView passes a CollageItem from the shared registry. ScrapBackgroundSelectView is
 * built with a list of photo Uris and passes the tapped view, whose tag is a UriImageItem for that
 * photo.
 */
package items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welvenex.eidstorymaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.background.BackgroundRegistry;
import app.background.BackgroundType;
import app.background.CollageItem;
import app.background.UriImageItem;
import app.background2.BackgroundSelectView;
import app.background2.ScrapBackgroundSelectView;

/** The two background pickers hand the tapped background to their listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsPickerTest {

    /**
     * Measures exactly 2000x200, lays out, then idles the main looper so posted updates apply. It
     * is called again after each list switch because new rows are only bound during layout.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collagePickerGivesTheTappedItemOfTheChosenType() {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundSelectView picker = new BackgroundSelectView(app, null);
        final List<CollageItem> picked = new ArrayList<>();
        final int[] shown = new int[1];
        // Method reference collects tapped items; the show-list callback counts how often the list
        // opens.
        picker.setBgItemClickListener(picked::add);
        picker.setOnShowListListener(() -> shown[0]++);
        layout(picker);

        // The colour button opens the list once and hides the row of type buttons (GONE).
        picker.findViewById(R.id.btn_color_bg).performClick();
        layout(picker);
        assertEquals(1, shown[0]);
        assertEquals(View.GONE, picker.findViewById(R.id.bg_select_type_ll).getVisibility());
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The third row is labelled C3. Tapping it hands over the very instance at COLOR index 2
        // in the registry, not a copy.
        assertEquals("C3", ((TextView) list.getChildAt(2).findViewById(R.id.bg_itme_name)).getText().toString());
        list.getChildAt(2).performClick();

        assertEquals(1, picked.size());
        assertSame(BackgroundRegistry.getInstance(app).getItemOf(2, BackgroundType.COLOR), picked.get(0));
        // returnToTypes makes the type row visible again.
        picker.returnToTypes();
        assertEquals(View.VISIBLE, picker.findViewById(R.id.bg_select_type_ll).getVisibility());
    }

    @Test
    public void scrapbookBlurListHandsOnThePhotoItem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A blank 60x60 PNG in the cache directory serves as the single photo.
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri photo = Uri.fromFile(file);
        ScrapBackgroundSelectView picker = new ScrapBackgroundSelectView(app, Collections.singletonList(photo));
        final List<Object> tags = new ArrayList<>();
        picker.setBlurOnItemClickListener((view, pos) -> tags.add(view.getTag()));
        layout(picker);

        // The blur list has one row per photo, so the one photo gives one row labelled B1.
        picker.findViewById(R.id.btn_blur_bg).performClick();
        layout(picker);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("B1", ((TextView) list.getChildAt(0).findViewById(R.id.bg_itme_name)).getText().toString());
        list.getChildAt(0).performClick();

        assertEquals(1, tags.size());
        assertTrue(tags.get(0) instanceof UriImageItem);
        // The tag's Uri is the same photo the picker was built with.
        assertEquals(photo, ((UriImageItem) tags.get(0)).getUri());
    }
}
