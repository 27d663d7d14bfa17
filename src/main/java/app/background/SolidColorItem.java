/*
 * Renders its colour as freshly created bitmaps instead of loading a file: a 10 by 10 icon and a
 * 20 by 20 image, each filled entirely with the stored ARGB int.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class SolidColorItem extends CollageItem {

    protected int color;

    @Override
    public Bitmap getIconBitmap() {
        // A new bitmap is allocated on every call; if no colour was set, color is 0 and the fill
        // is transparent.
        Bitmap bmp = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        return bmp;
    }

    @Override
    public Bitmap getImageBitmap() {
        Bitmap bmp = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(color);
        return bmp;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
