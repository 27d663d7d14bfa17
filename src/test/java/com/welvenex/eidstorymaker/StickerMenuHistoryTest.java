/*
 * Records two SNAP stickers in the history store, then opens StickerMenuActivity on SNAP and works
 * through its drawer. Picking DIY shows DIY's add and delete buttons. Picking the recent row hides
 * delete and lists the two used stickers, newest first. Choosing one of those and confirming sets
 * the activity result and fills StickerCache's static hand-over, which the @After step empties.
 * The drawer only moves while it is being drawn, so settle follows every interaction and pumps the
 * looper while redrawing the whole window.
 */
package com.welvenex.eidstorymaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.welvenex.newsticker.activity.StickerMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.banner.source.CategoryBannerList;
import banner.BannerItem;
import category.BannerCategory;
import sticker.StickerItem;
import stickerstore.HistoryStore;
import stickerstore.StickerCache;

/**
 * The sticker menu as an editor opens it once stickers were used: the drawer gains a recent row that lists them
 * (kept over a restart), and DIY's add and delete show only for DIY.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerMenuHistoryTest {

    /** The editor that asked takes the hand-over and empties it; here nobody does. */
    @After
    public void emptyHandOver() {
        StickerCache.pendingKeys = null;
        StickerCache.stickerMap = null;
    }

    /** Lets the first-visit drawer peek and any slide run: the drawer steps on each drawing pass. */
    private static void settle(StickerMenuActivity menu) {
        View root = menu.getWindow().getDecorView();
        // The bitmap takes its size from the decor view, so the window must already be laid out. A
        // zero width or height would make createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 150 frames of 16 ms give about 2.4 s of virtual time, with a draw after each so the
        // drawer's movement takes its next step.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** Opens the drawer, scrolls to the row and taps it; returns the row's category. */
    private static BannerCategory pickCategory(StickerMenuActivity menu, int row) {
        menu.findViewById(R.id.btn_open_menu).performClick();
        settle(menu);
        RecyclerView rows = menu.findViewById(R.id.menu_list);
        rows.scrollToPosition(row);
        settle(menu);
        // Row indexes count from the top of the drawer list, so with history present row 0 is the
        // recent row and row 1 is DIY.
        View item = rows.findViewHolderForAdapterPosition(row).itemView;
        item.performClick();
        settle(menu);
        // The row view's tag must be its BannerItem, otherwise this cast fails.
        return ((BannerItem) item.getTag()).getCategory();
    }

    @Test
    public void recentStickersGetTheirOwnRowAndArePickedFromIt() {
        Application app = ApplicationProvider.getApplicationContext();
        CategoryBannerList snap = new CategoryBannerList(app, BannerCategory.SNAP);
        HistoryStore.getInstance(app).release(); // an earlier test's store, bound to its application
        HistoryStore.getInstance(app).add((StickerItem) snap.getItem(0));
        HistoryStore.getInstance(app).add((StickerItem) snap.getItem(2));
        // Released again so the menu opens a fresh store instance and has to read the two stickers
        // back from storage. That is what the restart in the class comment refers to.
        HistoryStore.getInstance(app).release();

        // The grid opens on SNAP, so it first lists every SNAP sticker.
        Intent intent = new Intent(app, StickerMenuActivity.class).putExtra("StickerTypeEnum", BannerCategory.SNAP)
                .putExtra("stickerIndex", 1).putExtra("remove", false);
        StickerMenuActivity menu = Robolectric.buildActivity(StickerMenuActivity.class, intent).setup().get();
        settle(menu);
        GridView grid = menu.findViewById(R.id.sticker_grid);
        assertEquals(snap.getCount(), grid.getAdapter().getCount());
        // Add is hidden for every category except DIY.
        assertEquals(View.GONE, menu.findViewById(R.id.btn_add_diy).getVisibility());

        assertSame(BannerCategory.DIY, pickCategory(menu, 1));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_add_diy).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_delete).getVisibility());

        assertSame(BannerCategory.HISTORY, pickCategory(menu, 0));
        assertEquals(View.GONE, menu.findViewById(R.id.btn_delete).getVisibility());
        // There are two entries because only SNAP items 0 and 2 were added. Item 2 comes first, so
        // the most recent use leads.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(snap.getItem(2).getName(), ((StickerItem) grid.getAdapter().getItem(0)).getName());
        // Position 1 is therefore the earlier entry, SNAP item 0. The grid is given a null view,
        // so its item listener must work from the position alone.
        grid.performItemClick(null, 1, 1);
        menu.findViewById(R.id.btn_selected).performClick();

        assertEquals(4098, shadowOf(menu).getResultCode());
        assertSame(BannerCategory.HISTORY, shadowOf(menu).getResultIntent().getSerializableExtra("StickerTypeEnum"));
        assertEquals(0, shadowOf(menu).getResultIntent().getIntExtra("stickerIndex", -1));
        // The picked sticker is handed over by name in pendingKeys, and its bitmap is found in
        // stickerMap under that same key.
        assertEquals(1, StickerCache.pendingKeys.size());
        assertEquals(snap.getItem(0).getName(), StickerCache.pendingKeys.get(0));
        assertNotNull(StickerCache.stickerMap.get(StickerCache.pendingKeys.get(0)).getBitmap());
    }
}
