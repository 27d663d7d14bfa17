/*
 * Covers the scrapbook border strip and the font catalogue. ScrapBorderView is measured and laid
 * out 2000x200 so its RecyclerView binds all nine rows at once. Each row is clicked in turn with
 * the main looper idled between clicks, and the listener records the position and the colour of
 * the BorderItem tag. The font test loads every Typeface in FontCatalog through the application.
 */
package items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.graphics.Typeface;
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

import java.util.ArrayList;
import java.util.List;

import app.background.BorderItem;
import app.background2.ScrapBorderView;
import assets.catalog.FontCatalog;

/** The border strip and the text fonts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemsBorderFontTest {

    @Test
    public void borderStripOffersNoneAndEachColour() {
        Application app = RuntimeEnvironment.getApplication();
        ScrapBorderView view = new ScrapBorderView(app);
        final List<Integer> picked = new ArrayList<>();
        final List<Integer> colours = new ArrayList<>();
        // The clicked view carries its BorderItem as its tag, so the colour is read from the tag
        // rather than looked up.
        view.setOnItemClickListener((v, pos) -> {
            picked.add(pos);
            colours.add(((BorderItem) v.getTag()).getColor());
        });
        // At 2000 pixels wide all nine rows fit; a narrower strip would lay out fewer children and
        // getChildCount would be smaller.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 200);
        RecyclerView list = view.findViewById(R.id.list_border);
        assertEquals(9, list.getChildCount());
        // Idling after each click lets any callback posted by the click run before the next one.
        for (int i = 0; i < 9; i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first row is labelled none, and the last is 08.
        assertEquals("none", ((TextView) list.getChildAt(0).findViewById(R.id.bg_itme_name)).getText().toString());
        assertEquals("08", ((TextView) list.getChildAt(8).findViewById(R.id.bg_itme_name)).getText().toString());
        assertEquals(9, picked.size());
        // Row 0, none, reports colour 0; rows 1 and 2 are white and black, followed by six ARGB
        // values in row order.
        int[] expected = {0, Color.WHITE, Color.BLACK, 0xffe5c9ea, 0xfffafa68, 0xffff9574,
                0xff81d0ab, 0xffa090c9, 0xff005e2d};
        for (int i = 0; i < 9; i++) {
            assertEquals(i, (int) picked.get(i));
            assertEquals(expected[i], (int) colours.get(i));
        }
    }

    @Test
    public void fontCatalogTypefacesLoad() {
        Application app = RuntimeEnvironment.getApplication();
        // 25 fonts. Index 0 is Typeface.DEFAULT itself, and every other font must give a
        // different, non-null typeface, so one that came back as the default would fail under its
        // own name.
        FontCatalog catalog = new FontCatalog();
        assertEquals(25, catalog.getCount());
        assertSame(Typeface.DEFAULT, catalog.getFont(0).getTypeface(app));
        for (int i = 1; i < catalog.getCount(); i++) {
            Typeface typeface = catalog.getFont(i).getTypeface(app);
            assertNotNull(typeface);
            assertNotSame(catalog.getFont(i).getName(), Typeface.DEFAULT, typeface);
        }
    }
}
