/*
 * Draws equal-sized items side by side, scrolled horizontally by offset, with a stroked pointer
 * frame on item pointIndex. Subclasses supply the count, the drawing of each item and the reaction
 * to pointing. Touch drags change offset only. A tap without drag goes through movePointer, as
 * does setPointTo. movePointer clamps the index, centres the strip on it, redraws and posts the
 * report runnable. setGalleryItemSize and size changes re-centre on the current pointer.
 */
package com.welvenex.lib.sysbackground.widget.colorgallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A horizontal strip of equal items with a pointer on one of them; a finger scrolls it and a tap
 * points at the item tapped. Every move of the pointer (a tap or setPointTo) is reported twice:
 * when the pointer lands and when the strip has settled on it.
 */
public abstract class GalleryStripView extends View {

    private int itemWidth;
    private int itemHeight;
    private int spacing;
    private int pointIndex;
    private boolean pointerVisible = true;
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scroll position in px, kept within 0 to maxOffset() by every write.
     */
    private float offset;
    private float downX, lastX;
    private boolean dragged;
    private final int touchSlop;

    /**
     * Reads pointIndex when it runs, not when it was posted, so both posted runs report the latest
     * pointer.
     */
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            onPointed(pointIndex);
        }
    };

    public GalleryStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Default item size is 30 dp square, with no spacing until setGalleryItemSize.
        itemWidth = itemHeight = Math.round(30 * density);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(2 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected abstract int getItemCount();

    protected abstract void drawItem(Canvas canvas, int index, Rect bounds);

    protected abstract void onPointed(int index);

    /**
     * Item size and the gap between items; in dp when dp is true, else in px.
     */
    public void setGalleryItemSize(int width, int height, int spacing, boolean dp) {
        float scale = dp ? getResources().getDisplayMetrics().density : 1f;
        // Sizes are kept at least 1 px; the scaled spacing is rounded but not clamped.
        this.itemWidth = Math.max(1, Math.round(width * scale));
        this.itemHeight = Math.max(1, Math.round(height * scale));
        this.spacing = Math.round(spacing * scale);
        scrollToPointer();
        invalidate();
    }

    public void setPointTo(int index) {
        movePointer(index);
    }

    public void setPointerVisibility(int visibility) {
        pointerVisible = visibility == VISIBLE;
        invalidate();
    }

    public void setPointerColor(int color) {
        pointerPaint.setColor(color);
        invalidate();
    }

    private void movePointer(int index) {
        // With zero items, min(-1, index) then max(0, …) leaves pointIndex at 0, and onDraw then
        // skips the pointer.
        pointIndex = Math.max(0, Math.min(getItemCount() - 1, index));
        scrollToPointer();
        invalidate();
        // Posted twice so onPointed runs twice after this call, as the class contract states.
        post(report);
        post(report);
    }

    private int step() {
        return itemWidth + spacing;
    }

    private float maxOffset() {
        // Content width is count × step minus the trailing gap. For example, 10 items of 30 px
        // with spacing 5 in a 200 px view give 350 - 5 - 200 = 145. Content narrower than the view
        // gives 0.
        return Math.max(0, getItemCount() * step() - spacing - getWidth());
    }

    private void scrollToPointer() {
        // Centres the pointed item. With step 35, item 30 and view 200, index 3 gives 105 + 15 -
        // 100 = 20, which is then clamped to the valid range.
        offset = Math.max(0, Math.min(maxOffset(), pointIndex * step() + itemWidth / 2f - getWidth() / 2f));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout getWidth() is 0, so the centring is redone once the real width is known.
        scrollToPointer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Centres items vertically; a view shorter than the item keeps top at 0 and clips the
        // bottom.
        int top = Math.max(0, (getHeight() - itemHeight) / 2);
        Rect bounds = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            int left = Math.round(i * step() - offset);
            // Items wholly outside the view are skipped.
            if (left + itemWidth < 0 || left > getWidth()) {
                continue;
            }
            bounds.set(left, top, left + itemWidth, top + itemHeight);
            drawItem(canvas, i, bounds);
        }
        if (pointerVisible && getItemCount() > 0) {
            int left = Math.round(pointIndex * step() - offset);
            // Insets the frame by half the stroke width so the whole stroke lies inside the item
            // bounds.
            float half = pointerPaint.getStrokeWidth() / 2f;
            canvas.drawRect(left + half, top + half, left + itemWidth - half, top + itemHeight - half, pointerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragged = false;
                // Keeps the parent from taking the gesture over, so horizontal drags reach this
                // view.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger passes the touch slop, the gesture counts as a drag for the rest
                // of it, and the up event no longer points.
                if (Math.abs(x - downX) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    // A finger moving right (positive delta) lowers offset, so content follows the
                    // finger.
                    offset = Math.max(0, Math.min(maxOffset(), offset - (x - lastX)));
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    // Maps the tap to content x. With x 50, offset 20 and step 35, (50 + 20) / 35
                    // truncates to 2. A tap in a gap counts as the item before it.
                    int index = (int) ((x + offset) / step());
                    if (index >= 0 && index < getItemCount()) {
                        movePointer(index);
                    }
                }
                return true;
        }
        return true;
    }
}
