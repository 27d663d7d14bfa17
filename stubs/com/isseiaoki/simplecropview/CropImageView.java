/*
 * Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served), written
 * from the app's calls only: shows a bitmap fitted in the view with a crop frame over it that one
 * finger moves (inside) or resizes (near a corner); CUSTOM keeps the frame at the ratio given
 * (1:1 until setCustomRatio), FREE lets it take any shape. getCroppedBitmap() cuts the bitmap to
 * the frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * Only two modes exist here; the real enum also has fixed ratios such as SQUARE, plus
     * FIT_IMAGE and CIRCLE.
     */
    public enum CropMode {
        FREE, CUSTOM
    }

    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int ratioX = 1;
    private int ratioY = 1;
    private float initialFrameScale = 1f;
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private boolean frameSet;
    private int dragCorner = -1;
    private boolean dragging;
    private float lastX, lastY;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        frameSet = false;
        super.setImageBitmap(bm);
        requestFrame();
    }

    public void setInitialFrameScale(float scale) {
        initialFrameScale = Math.max(0.01f, Math.min(1f, scale));
        frameSet = false;
        requestFrame();
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        frameSet = false;
        requestFrame();
    }

    /**
     * The duration is ignored and the frame jumps straight to the new ratio; the real view can
     * animate the change.
     */
    public void setCustomRatio(int ratioX, int ratioY, int animationDurationMillis) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    /**
     * The bitmap's pixels inside the frame; null when there is no bitmap.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (!frameSet) {
            layoutFrame();
        }
        if (!frameSet) {
            return Bitmap.createBitmap(bitmap);
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((frame.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((frame.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        int width = clamp(Math.round(frame.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(frame.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int v, int min, int max) {
        return Math.max(min, Math.min(max, v));
    }

    private void requestFrame() {
        layoutFrame();
        invalidate();
    }

    /**
     * Centres the first frame on the shown image: as large as the scale allows, at the ratio.
     */
    private void layoutFrame() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        m.mapRect(imageRect);
        float w = imageRect.width() * initialFrameScale;
        float h = imageRect.height() * initialFrameScale;
        if (cropMode == CropMode.CUSTOM) {
            float ratio = ratioX / (float) ratioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        frame.set(imageRect.centerX() - w / 2f, imageRect.centerY() - h / 2f,
                imageRect.centerX() + w / 2f, imageRect.centerY() + h / 2f);
        frameSet = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || !frameSet) {
            layoutFrame();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!frameSet) {
            return;
        }
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(imageRect, Path.Direction.CW);
        outside.addRect(frame, Path.Direction.CW);
        canvas.drawPath(outside, dimPaint);
        // Only the outline is drawn; the real view also draws corner handles and guide lines.
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!frameSet) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragCorner = cornerAt(x, y);
                dragging = dragCorner >= 0 || frame.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragCorner >= 0) {
                    resize(x, y);
                } else if (dragging) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                dragging = false;
                return true;
        }
        return true;
    }

    /** 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; -1 when no corner is near. */
    private int cornerAt(float x, float y) {
        float touch = 24 * getResources().getDisplayMetrics().density;
        float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                {frame.right, frame.bottom}, {frame.left, frame.bottom}};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(x - corners[i][0], y - corners[i][1]) <= touch) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the dragged corner, keeping the opposite one; CUSTOM keeps the ratio.
     */
    private void resize(float x, float y) {
        float min = 32 * getResources().getDisplayMetrics().density;
        float ax = (dragCorner == 0 || dragCorner == 3) ? frame.right : frame.left;
        float ay = (dragCorner == 0 || dragCorner == 1) ? frame.bottom : frame.top;
        x = Math.max(imageRect.left, Math.min(imageRect.right, x));
        y = Math.max(imageRect.top, Math.min(imageRect.bottom, y));
        float w = Math.max(min, Math.abs(x - ax));
        float h = Math.max(min, Math.abs(y - ay));
        if (cropMode == CropMode.CUSTOM) {
            float ratio = ratioX / (float) ratioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = x < ax ? ax - w : ax;
        float top = y < ay ? ay - h : ay;
        frame.set(left, top, left + w, top + h);
        frame.intersect(imageRect);
    }
}
