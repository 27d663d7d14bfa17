/*
 * Drives HomeActivity under Robolectric the way a user would. Each test builds Home through
 * openHome, then taps a view or a list row. It drains the main looper and reads the next intent
 * that the shadow activity recorded. The helpers click and pickMoreItem both follow this pattern,
 * so every tap must be followed by an idle before the started intent is read. Storage permissions
 * are granted on the application shadow before Home is built, and that decides whether a card
 * opens its screen or first asks for permission.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welvenex.eidstorymaker.activity.AlbumActivity;
import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.HomeActivity;
import com.welvenex.eidstorymaker.activity.SelectMagzineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Home's cards, layout strip and more menu, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensHomeTest {

    /**
     * Permissions must be granted before setup, because creating the activity and any permission
     * check happen inside setup. When granted is false, card taps take the permission-request path
     * that the second test checks.
     */
    private HomeActivity openHome(boolean granted) {
        Application app = ApplicationProvider.getApplicationContext();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work that creation posted to the main looper, so the screen has settled before
        // the first tap.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Returns the intent started by the tap, or null if there is none. Each call takes one entry
     * from the shadow's started-activity queue, so consecutive clicks each read their own intent
     * in order.
     */
    private Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void cardsOpenTheirScreensWithTheExtrasTheCodeNames() {
        HomeActivity home = openHome(true);

        // The 0 default in getIntExtra makes a missing extra fail the check rather than pass by
        // chance.
        Intent collage = click(home, R.id.home_collage_img);
        assertEquals(GalleryActivity.class.getName(), collage.getComponent().getClassName());
        assertEquals(1, collage.getIntExtra("start_activity_key", 0));

        Intent magazine = click(home, R.id.home_magzine_img);
        assertEquals(SelectMagzineActivity.class.getName(), magazine.getComponent().getClassName());

        // Scrapbook opens the same gallery as collage but with key 4 instead of 1, and with a
        // 15-picture limit.
        Intent scrapbook = click(home, R.id.home_scrapbook_img);
        assertEquals(GalleryActivity.class.getName(), scrapbook.getComponent().getClassName());
        assertEquals(4, scrapbook.getIntExtra("start_activity_key", 0));
        assertEquals(15, scrapbook.getIntExtra("max_select_pic_key", 0));

        Intent album = click(home, R.id.home_album_img);
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
    }

    @Test
    public void withoutStoragePermissionACardAsksForItAndOpensOnceGranted() {
        HomeActivity home = openHome(false);
        Intent asked = click(home, R.id.home_collage_img);
        // Robolectric records a permission request as a started activity with this action. So
        // click returns the request here, not the gallery intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // 7 is the request code Home passes with this request. The grant below reuses the recorded
        // permission array, so exactly the requested permissions are granted.
        assertEquals(7, shadowOf(home).getLastRequestedPermission().requestCode);

        // The user grants both, then taps the card again.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        Intent gallery = click(home, R.id.home_collage_img);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
    }

    @Test
    public void eachLayoutStripItemOpensTheGalleryWithItsLimitAndTemplate() {
        HomeActivity home = openHome(true);
        RecyclerView strip = home.findViewById(R.id.home_layout_recycler);
        // Each pair holds one item's max_select_pic_key and template_number_key, in adapter order.
        // For example, position 3 must carry limit 4 and template 8. The last two items share
        // limit 5 but have different templates, 4 and 1.
        int[][] expected = {{1, 5}, {2, 3}, {3, 0}, {4, 8}, {5, 4}, {5, 1}};
        assertEquals(expected.length, strip.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // A RecyclerView only has holders for positions it has laid out. So each item is
            // scrolled into range, and the strip is measured and laid out at a fixed 1080x400.
            // Without this, findViewHolderForAdapterPosition would return null for off-screen
            // items.
            strip.scrollToPosition(i);
            strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            strip.layout(0, 0, 1080, 400);
            strip.findViewHolderForAdapterPosition(i).itemView.performClick();
            Intent gallery = shadowOf(home).getNextStartedActivity();
            assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
            // Every strip item uses start key 5, whatever its limit.
            assertEquals(5, gallery.getIntExtra("start_activity_key", 0));
            // The -1 defaults tell a missing extra apart from a real template 0.
            assertEquals(expected[i][0], gallery.getIntExtra("max_select_pic_key", -1));
            assertEquals(expected[i][1], gallery.getIntExtra("template_number_key", -1));
        }
    }

    /**
     * Opens the more menu, finds the ListView inside the popup's content view, and clicks the row
     * at index. The popup is read from the application shadow as the latest one shown. The index
     * must belong to a row that is laid out, because getChildAt only returns existing child views.
     */
    private Intent pickMoreItem(HomeActivity home, int index) {
        home.findViewById(R.id.imgMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf((Application) ApplicationProvider.getApplicationContext()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList(popup.getContentView());
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Searches depth-first in pre-order and returns the first ListView found, or null when the
     * tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void moreMenuItemsStartTheirViewIntents() {
        HomeActivity home = openHome(true);
        Intent rate = pickMoreItem(home, 0);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The expected store URI is built from the running package name, so the check follows
        // whatever package the test build uses.
        assertEquals(Uri.parse("market://details?id=" + home.getPackageName()), rate.getData());

        Intent policy = pickMoreItem(home, 1);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme of the policy link is checked.
        assertEquals("https", policy.getData().getScheme());
    }
}
