/*
 * Image view that, when round is set, clips its bitmap to a rectangle with rounded corners. It
 * does this by painting a round rect into an offscreen layer and compositing the bitmap into it
 * with SRC_IN. Otherwise it falls back to the normal ImageView drawing.
 */
package com.welvenex.eidstorymaker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welvenex.lib.view.image.IgnoreRecycleImageView;

public class XCRoundRectImageView extends IgnoreRecycleImageView {

    private boolean round = false;
    private Paint paint = new Paint();

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // In round mode the drawable must be a BitmapDrawable; any other type fails the cast
        // below.
        if (drawable != null && round) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            int w = getWidth(), h = getHeight();

            // The offscreen layer makes SRC_IN composite only against the round rect, not against
            // whatever the canvas already holds.
            int saveCount = canvas.saveLayer(0, 0, (float) w, (float) h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);

            RectF rect = new RectF();
            rect.set(0, 0, w, h);

            // The corner radius grows with width; a 700 px wide view gets a 10 px radius.
            float roundPx = getWidth() / 70f;
            canvas.drawRoundRect(rect, roundPx, roundPx, paint);

            // SRC_IN keeps bitmap pixels only where the white round rect was painted, which
            // produces the rounded corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            if (b != null && !b.isRecycled()) {
                // The whole bitmap is stretched to fill the view, regardless of the view's scale
                // type.
                canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), rect, paint);
            }

            paint.setXfermode(null);
            // Restoring to the saved count composites the layer back onto the view's canvas.
            canvas.restoreToCount(saveCount);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Only stores the flag; it takes effect on the next draw.
     */
    public void setRound(boolean round) {
        this.round = round;
    }

}
