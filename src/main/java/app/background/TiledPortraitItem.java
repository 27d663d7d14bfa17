/*
 * Produces a portrait background by tiling the asset image in both directions across a new bitmap
 * whose height is five quarters of its width.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import config.FeatureFlags;

import imaging.BitmapUtils;

public class TiledPortraitItem extends CollageItem {
    @Override
    public Bitmap getImageBitmap() {
        // Width is 600 under the low-memory flag and 800 otherwise, so the result is 600x750 or
        // 800x1000.
        int wh;
        if (FeatureFlags.isLowMemory()) {
            wh = 600;
        } else {
            wh = 800;
        }

        Bitmap bm = BitmapUtils.loadAssetBitmap(getContext(),
                  imageFileName);
        Bitmap bitmap = Bitmap.createBitmap(wh, wh * 5 / 4,
                Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // If the asset fails to load, the paint keeps no shader and drawPaint fills with the
        // default Paint colour, opaque black.
        if (bm != null && (!bm.isRecycled())) {
            BitmapShader shader = new BitmapShader(bm,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            paint.setShader(shader);
        }
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);

        // The source tile is recycled once drawn; the result bitmap holds its own pixels.
        paint.setShader(null);
        if (bm != null && (!bm.isRecycled())) {
            bm.recycle();
        }

        return bitmap;

    }
}
