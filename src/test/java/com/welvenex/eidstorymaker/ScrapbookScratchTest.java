package com.welvenex.eidstorymaker;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ScrapbookScratchTest {
    ScrapbookScreen screen;
    private void dis(String tag) {
        ViewGroup bar = screen.activity.findViewById(R.id.scrap_bottom_bar);
        Object dis = org.robolectric.util.ReflectionHelpers.getField(bar, "mDisappearingChildren");
        StringBuilder b = new StringBuilder("SCRATCH " + tag + " ");
        if (dis != null) for (Object o : (java.util.List) dis) { View v = (View) o; b.append(Integer.toHexString(System.identityHashCode(o))).append(":").append(v.getAnimation()).append(" att=").append(v.isAttachedToWindow()).append(" st=").append(v.getAnimation() == null ? 0 : v.getAnimation().getStartTime()).append(" "); }
        b.append(" dt=").append(bar.getDrawingTime());
        System.out.println(b);
    }
    @Test
    public void scratch() throws Exception {
        screen = new ScrapbookScreen();
        screen.photo("b", 2000, Color.RED);
        screen.open(1);
        screen.tap(ScrapbookScreen.centre(screen.stickers().get(0)));
        dis("tapped");
        screen.activity.findViewById(R.id.btn_hide).performClick();
        dis("hide");
        for (int i = 0; i < 20; i++) { screen.frames(16); dis("f" + i); }
        screen.close();
    }
}
