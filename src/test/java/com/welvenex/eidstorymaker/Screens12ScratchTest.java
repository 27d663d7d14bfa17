package com.welvenex.eidstorymaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welvenex.eidstorymaker.activity.GalleryActivity;
import com.welvenex.eidstorymaker.activity.TemplateCollageActivity;
import com.welvenex.eidstorymaker.view.CollageOperationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import app.canvas.LayoutImageView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Screens12ScratchTest {
    static void shot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/work/build/screens12/shots/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
    static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(10); }
    }

    @Test
    public void gallery() throws Exception {
        GalleryMediaStore store = GalleryMediaStore.install();
        store.addPhoto("DCIM/Camera/IMG_1.jpg", 0xFFFF0000, 1000, 2000000);
        store.addPhoto("DCIM/Camera/IMG_2.jpg", 0xFF0000FF, 2000, 2000000);
        store.addPhoto("Pictures/X/IMG_3.jpg", 0xFF00FF00, 3000, 2000000);
        GalleryActivity g = Robolectric.buildActivity(GalleryActivity.class, new Intent().putExtra("start_activity_key", 1)).setup().get();
        ViewPager pager = g.findViewById(R.id.pager);
        idle(40);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = page.getView().findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        idle(20);
        shot(g, "gallery");
        g.findViewById(R.id.gallery_next).performClick();
        Intent next = shadowOf(g).getNextStartedActivity();
        TemplateCollageActivity t = Robolectric.buildActivity(TemplateCollageActivity.class, next).setup().get();
        idle(60);
        shot(t, "collage");
        CollageOperationView collage = t.findViewById(R.id.collage_operation);
        int filled = 0;
        for (LayoutImageView cell : collage.getPuzzle().getImageLayouts()) if (cell.getmBitmap() != null) filled++;
        System.out.println("FILLED " + filled);
    }
}
