package layoutengine;

import static layoutengine.LayoutTestSupport.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.welvenex.eidstorymaker.view.CollageOperationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutDebugTmp {
    private void dump(Bitmap b, String name) throws Exception {
        try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/layoutx/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test
    public void dumpAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int[] c = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.CYAN};
        for (String t : new String[]{"template/1/t3.json", "template/1/t2.json", "template/4/t0.json", "template/5/t0.json"}) {
            int n = Integer.parseInt(t.split("/")[1]);
            int[] cols = java.util.Arrays.copyOf(c, n);
            CollageOperationView collage = collage(300, 300);
            load(collage, t, null, photos(context, cols));
            collage.setLayoutRound(0.3f);
            collage.setAllpadding(30);
            collage.setShadow(true);
            settle();
            dump(collage.getResultBitmap(), t.replace('/', '_'));
        }
    }
}
