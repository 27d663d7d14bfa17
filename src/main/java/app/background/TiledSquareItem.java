/*
 * Produces a square background by tiling the asset image in both directions across a new bitmap,
 * 600 or 800 pixels a side.
 */
package app.background;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import config.FeatureFlags;

import imaging.BitmapUtils;

public class TiledSquareItem extends CollageItem {
    @Override
    public Bitmap getImageBitmap() {
        // 600 under the low-memory flag, otherwise 800; the same value is used for width and
        // height.
        int wh;
        if (FeatureFlags.isLowMemory()) {
            wh = 600;
        } else {
            wh = 800;
        }

        Bitmap bm = BitmapUtils.loadAssetBitmap(getContext(),
                  imageFileName);
        Bitmap bitmap = Bitmap.createBitmap(wh, wh,
                Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // On a failed load no shader is set, so the square is filled with the default Paint
        // colour, opaque black.
        if (bm != null && (!bm.isRecycled())) {
            BitmapShader shader = new BitmapShader(bm,
                    Shader.TileMode.REPEAT,
                    Shader.TileMode.REPEAT);
            paint.setShader(shader);
        }
        paint.setAntiAlias(true);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawPaint(paint);

        paint.setShader(null);
        // The tile is recycled after drawing because only the filled result is returned.
        if (bm != null && (!bm.isRecycled())) {
            bm.recycle();
        }

        return bitmap;

    }
}
