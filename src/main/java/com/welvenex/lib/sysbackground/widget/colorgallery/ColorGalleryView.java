/*
 * Shows every palette colour as a swatch in a scrolling strip and sends the colour under the
 * pointer to the listener. GalleryStripView drives it. It asks getItemCount for the number of
 * swatches and calls drawItem for each visible one. It calls onPointed whenever the pointer moves.
 * ColorPalette supplies both the count and the colour for each index.
 */
package com.welvenex.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import listener.ColorListener;
import palette.ColorPalette;

/**
 * The palette as a strip of colour swatches; the pointed colour goes to the ColorListener.
 */
public class ColorGalleryView extends GalleryStripView {

    private ColorListener listener;
    /**
     * One paint is reused for every swatch; only its colour changes before each rectangle is
     * drawn.
     */
    private final Paint paint = new Paint();

    public ColorGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemCount() {
        return ColorPalette.colorCount;
    }

    @Override
    protected void drawItem(Canvas canvas, int index, Rect bounds) {
        paint.setColor(ColorPalette.getColor(index));
        canvas.drawRect(bounds, paint);
    }

    @Override
    protected void onPointed(int index) {
        // With no listener set, pointer moves are drawn but not reported.
        if (listener != null) {
            listener.onColorSelected(ColorPalette.getColor(index));
        }
    }
}
