/*
 * Fills the GalleryStripView's swatch slots from a BaseAdapter whose items are TextureItems,
 * caching one scaled thumbnail per index. The strip asks for the count and draws each slot through
 * drawItem. onPointed forwards the chosen item and its index to the listener.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.welvenex.lib.sysbackground.widget.colorgallery.GalleryStripView;

import style.TextureItem;

/**
 * A strip of texture swatches from an adapter of TextureItems; the pointed texture goes to the
 * OnTextureChangedListener.
 */
public class TextureGalleryView extends GalleryStripView {

    public interface OnTextureChangedListener {
        void onTextureChanged(TextureItem item, int pos);
    }

    private BaseAdapter adapter;
    private OnTextureChangedListener listener;
    /**
     * Keyed by adapter index and cleared when the adapter changes. Each thumbnail keeps the size
     * of the slot it was first drawn in.
     */
    private final SparseArray<Bitmap> thumbnails = new SparseArray<>();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public TextureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        thumbnails.clear();
        invalidate();
    }

    public void setOnChangedListener(OnTextureChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void drawItem(Canvas canvas, int index, Rect bounds) {
        Bitmap thumbnail = thumbnails.get(index);
        if (thumbnail == null) {
            Bitmap full = ((TextureItem) adapter.getItem(index)).getBitmap();
            // A missing bitmap leaves the slot empty, and it is tried again on the next draw.
            if (full == null) {
                return;
            }
            thumbnail = Bitmap.createScaledBitmap(full, bounds.width(), bounds.height(), true);
            // createScaledBitmap returns the source itself when the size already matches. In that
            // case the source is the thumbnail and must not be recycled.
            if (thumbnail != full) {
                full.recycle();
            }
            thumbnails.put(index, thumbnail);
        }
        canvas.drawBitmap(thumbnail, null, bounds, paint);
    }

    @Override
    protected void onPointed(int index) {
        if (listener != null && adapter != null) {
            listener.onTextureChanged((TextureItem) adapter.getItem(index), index);
        }
    }
}
