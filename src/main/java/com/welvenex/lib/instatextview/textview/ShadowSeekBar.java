/*
 * Draws a grey track with eleven small stop circles and a larger thumb, and converts a touch's x
 * into a stop index. The position is clamped into 0..10 on every path. The listener hears only
 * changes made by touch, never those made through setNowPosition.
 */
package com.welvenex.lib.instatextview.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of eleven stops for the text shadow; a touch moves the thumb to the nearest stop and
 * reports that stop.
 */
public class ShadowSeekBar extends View {

    public interface OnShadowChangedListener {
        void onShadowChanged(int position);
    }

    private static final int STOPS = 11;

    private OnShadowChangedListener listener;
    private int nowPosition;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#bdbdbd"));
        linePaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.parseColor("#4285f4"));
    }

    public void setListener(OnShadowChangedListener listener) {
        this.listener = listener;
    }

    public void setNowPosition(int position) {
        nowPosition = Math.max(0, Math.min(STOPS - 1, position));
        invalidate();
    }

    public void refresh() {
        invalidate();
    }

    /**
     * The thumb radius is half the height, capped at 10 dp, so a tall bar keeps a small thumb.
     */
    private float radius() {
        return Math.min(getHeight() / 2f, 10 * getResources().getDisplayMetrics().density);
    }

    private float stopX(int stop) {
        float r = radius();
        // Stops are spaced evenly between points one radius in from each edge. Example: width 220
        // and radius 10 give steps of 20, so stop 3 is at x 70.
        return r + stop * (getWidth() - 2 * r) / (STOPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = radius();
        canvas.drawLine(stopX(0), cy, stopX(STOPS - 1), cy, linePaint);
        for (int i = 0; i < STOPS; i++) {
            canvas.drawCircle(stopX(i), cy, r / 4f, linePaint);
        }
        canvas.drawCircle(stopX(nowPosition), cy, r, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float r = radius();
            float step = (getWidth() - 2 * r) / (STOPS - 1);
            // The inverse of stopX, rounded to the nearest stop: with the numbers above, x 79
            // gives 3.45, which is stop 3. A bar no wider than two radii has no step and maps to
            // 0.
            int stop = step > 0 ? Math.round((event.getX() - r) / step) : 0;
            stop = Math.max(0, Math.min(STOPS - 1, stop));
            // A drag within the same stop reports nothing. Returning true on ACTION_DOWN keeps the
            // following move and up events coming.
            if (stop != nowPosition) {
                setNowPosition(stop);
                if (listener != null) {
                    listener.onShadowChanged(stop);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
