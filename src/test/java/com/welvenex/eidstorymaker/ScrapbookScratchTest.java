package com.welvenex.eidstorymaker;

import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookScratchTest {
    @Test
    public void scratch() throws Exception {
        ScrapbookScreen screen = new ScrapbookScreen();
        screen.photo("b", 2000, Color.RED);
        screen.open(1);
        View t = screen.activity.findViewById(R.id.scrap_triangle);
        System.out.println("SCRATCH0 " + t.getVisibility() + " " + t.getAnimation());
        screen.click(R.id.btn_scrap_group);
        System.out.println("SCRATCH1 " + t.getVisibility() + " " + t.getAnimation());
        screen.click(R.id.btn_scrap_font);
        System.out.println("SCRATCH2 " + t.getVisibility() + " " + t.getAnimation() + " " + t.getWidth() + "x" + t.getHeight() + " @" + t.getLeft() + "," + t.getTop());
        screen.shot("scratch");
        System.out.println("SCRATCH3 " + t.getVisibility() + " " + t.getAnimation());
        screen.close();
    }
}
