/*
 * Holds two cutting modes, switched by setDraw: a freehand outline built from touch points, or a
 * rectangle the mask bitmap is drawn into. onTouchEvent feeds whichever mode is active, and onDraw
 * shows it as a stroke, or as dimming with the mask punched out. createResultBitmap maps that
 * shape through the inverse image matrix to cut the photo and stores the outline for getPath. A
 * size change resets the mask rectangle to its default place.
 */
package com.welvenex.cutoutlayout.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the photo being cut (same size and place). In draw mode a finger draws the outline to
 * cut along; in shape mode a mask bitmap is placed over the photo, moved with one finger and sized
 * with two. The result is the photo's pixels inside the outline or the mask's opaque pixels,
 * cropped to them, on transparent ground.
 */
public class CutoutView extends View {

    public interface OnPointerMoveListener {
        void onPointerMove();
    }

    /**
     * The outline in view coordinates; each new touch-down resets it, so a stroke replaces the
     * previous one.
     */
    private final Path drawPath = new Path();
    /**
     * Points added since the last touch-down; fewer than 3 cannot enclose an area.
     */
    private int pointCount;
    private float startX, startY, lastX, lastY;
    /**
     * Both modes keep their state, so switching back and forth loses neither the outline nor the
     * mask placement.
     */
    private boolean draw = true;

    private Bitmap shapeBitmap;
    /**
     * Where the mask is drawn, in view coordinates; empty until the view has a size and a mask.
     */
    private final RectF shapeRect = new RectF();
    /**
     * touchX/touchY hold the last single-finger position; pinchDistance holds the finger spread at
     * the previous two-finger event.
     */
    private float touchX, touchY, pinchDistance;

    /**
     * Set only by createResultBitmap, so it is null before the first cut.
     */
    private Path resultPath;
    private OnPointerMoveListener pointerMoveListener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * DST_OUT erases the layer wherever the mask is opaque, which punches the shape out of the
     * dimming.
     */
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CutoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // 3 dp stroke; e.g. 9 px at density 3.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(Color.parseColor("#4285f4"));
        dimPaint.setColor(Color.argb(0x99, 0, 0, 0));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Where the photo starts inside the cut-out layout. This view is laid over the photo at the
     * photo's own size, so its coordinates are the photo's already and the offset is not needed.
     */
    public void setOffset(boolean horizontal, float x, float y) {
    }

    public boolean isReady() {
        // In draw mode, 3 points are the fewest that can span an area.
        if (draw) {
            return pointCount >= 3;
        }
        // Shape mode also needs a placed rectangle, which exists only once the view has a size.
        return shapeBitmap != null && !shapeBitmap.isRecycled() && !shapeRect.isEmpty();
    }

    /**
     * A shape is always closed; a drawn outline is closed when it ends near where it started.
     */
    public boolean isClosed() {
        if (!draw) {
            return shapeBitmap != null;
        }
        // Tolerance of 24 dp; e.g. at density 3 the end must lie within 72 px of the start.
        float tolerance = 24 * getResources().getDisplayMetrics().density;
        return pointCount >= 3 && Math.hypot(lastX - startX, lastY - startY) <= tolerance;
    }

    /**
     * The mask to cut with; shapeType is its 1-based place in the shape list.
     */
    public void setShapeBitmap(Bitmap bitmap, int shapeType) {
        this.shapeBitmap = bitmap;
        // Before layout the width is 0 and placement waits for onSizeChanged. Otherwise a placed
        // rectangle keeps its size and centre.
        placeShape(getWidth(), getHeight());
        invalidate();
    }

    public void setDraw(boolean draw) {
        this.draw = draw;
        invalidate();
    }

    /**
     * A picture to fill the area outside the cut with, instead of the plain dimming.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        if (maskBitmap != null) {
            // REPEAT tiles the picture from the view's origin over the whole dimmed area.
            dimPaint.setShader(new BitmapShader(maskBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            dimPaint.setShader(null);
        }
        invalidate();
    }

    public void setOnPointerMoveListener(OnPointerMoveListener listener) {
        this.pointerMoveListener = listener;
    }

    /**
     * The outline of the last result, in the result bitmap's coordinates.
     */
    public Path getPath() {
        return resultPath;
    }

    /**
     * Cuts src, shown in this view through imageMatrix (src to view coordinates), and returns the
     * cut cropped to its outline.
     */
    public Bitmap createResultBitmap(Bitmap src, Matrix imageMatrix, int viewW, int viewH) {
        // The inverse maps view coordinates back to src pixels; if imageMatrix cannot be inverted,
        // toBitmap stays the identity.
        Matrix toBitmap = new Matrix();
        imageMatrix.invert(toBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (draw) {
            // Works on a copy so the on-screen outline is untouched; close joins the end to the
            // start even when isClosed is false.
            Path path = new Path(drawPath);
            path.close();
            path.transform(toBitmap);
            RectF bounds = new RectF();
            path.computeBounds(bounds, true);
            // Clips the bounds to the photo; an outline entirely off the photo falls back to a 1x1
            // crop.
            if (!bounds.intersect(0, 0, src.getWidth(), src.getHeight())) {
                bounds.set(0, 0, 1, 1);
            }
            Rect crop = new Rect();
            // roundOut widens to whole pixels, e.g. 10.4..20.6 becomes 10..21, so no edge pixel is
            // lost.
            bounds.roundOut(crop);
            // Moves the outline so the crop's top-left becomes 0,0; this shifted path is what
            // getPath returns.
            path.offset(-crop.left, -crop.top);
            Bitmap result = Bitmap.createBitmap(Math.max(1, crop.width()), Math.max(1, crop.height()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The path is filled opaque first, then SRC_IN keeps src pixels only where it was
            // drawn, so the anti-aliased edge becomes partial alpha.
            canvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(src, -crop.left, -crop.top, paint);
            resultPath = path;
            return result;
        }
        // mapRect gives the bounding box of the mapped rectangle, so if the photo is rotated the
        // crop grows to cover it.
        RectF rect = new RectF(shapeRect);
        toBitmap.mapRect(rect);
        Rect crop = new Rect();
        rect.roundOut(crop);
        Bitmap result = Bitmap.createBitmap(Math.max(1, crop.width()), Math.max(1, crop.height()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The mask is stretched over the whole result; its opaque pixels decide which src pixels
        // SRC_IN keeps.
        canvas.drawBitmap(shapeBitmap, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, -crop.left, -crop.top, paint);
        Path path = new Path();
        // For a shape, the stored outline is the result's full rectangle, not the mask's contour.
        path.addRect(0, 0, result.getWidth(), result.getHeight(), Path.Direction.CW);
        resultPath = path;
        return result;
    }

    /**
     * Fits the shape's aspect into the placed square (first time: 60% of the view, centred).
     */
    private void placeShape(int w, int h) {
        if (w <= 0 || h <= 0 || shapeBitmap == null) {
            return;
        }
        // The default side is 60% of the shorter side; e.g. a 1000x1600 view gives a centred 600
        // square.
        float side = Math.min(w, h) * 0.6f;
        float cx = w / 2f;
        float cy = h / 2f;
        // Later calls keep the placed rectangle's longer side and centre, so a new mask takes the
        // old one's place.
        if (!shapeRect.isEmpty()) {
            side = Math.max(shapeRect.width(), shapeRect.height());
            cx = shapeRect.centerX();
            cy = shapeRect.centerY();
        }
        // Fits the mask's aspect into the square: with side 600, a 200x100 mask (ratio 0.5) gives
        // 600x300 and a 100x200 mask (ratio 2) gives 300x600.
        float ratio = shapeBitmap.getHeight() / (float) shapeBitmap.getWidth();
        float sw = ratio > 1 ? side / ratio : side;
        float sh = ratio > 1 ? side : side * ratio;
        shapeRect.set(cx - sw / 2f, cy - sh / 2f, cx + sw / 2f, cy + sh / 2f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing first makes placeShape use the default size and centre, discarding any drag or
        // pinch.
        shapeRect.setEmpty();
        placeShape(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (draw) {
            // Nothing is stroked before the first touch; the path is drawn open, as the finger
            // left it.
            if (pointCount > 0) {
                canvas.drawPath(drawPath, linePaint);
            }
            return;
        }
        if (shapeBitmap == null || shapeBitmap.isRecycled()) {
            return;
        }
        // An offscreen layer limits DST_OUT to the dimming, so the hole shows whatever lies
        // beneath this view.
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawBitmap(shapeBitmap, null, shapeRect, clearPaint);
        canvas.restoreToCount(save);
        // Drawn after the layer is restored, so the frame is not erased.
        canvas.drawRect(shapeRect, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (draw) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch-down discards the previous outline.
                    drawPath.reset();
                    drawPath.moveTo(x, y);
                    startX = lastX = x;
                    startY = lastY = y;
                    pointCount = 1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Smooths with quadratic curves: the previous point is the control point, and
                    // the curve ends at the midpoint to the new point.
                    drawPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
                    lastX = x;
                    lastY = y;
                    pointCount++;
                    notifyPointerMove();
                    break;
                case MotionEvent.ACTION_UP:
                    // A straight line to the lift point makes the path end exactly where the
                    // finger left.
                    drawPath.lineTo(x, y);
                    lastX = x;
                    lastY = y;
                    pointCount++;
                    break;
            }
            invalidate();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                touchY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The spread when the second finger lands; each later move scales by the ratio to
                // the previous spread.
                pinchDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, dragging continues from the finger that stays,
                // which avoids a jump on the next move.
                int up = event.getActionIndex() == 0 ? 1 : 0;
                touchX = event.getX(up);
                touchY = event.getY(up);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float d = distance(event);
                    // A zero spread is skipped, so there is no division by zero and the rectangle
                    // never collapses to nothing.
                    if (pinchDistance > 0 && d > 0) {
                        // Scales about the rectangle's centre; e.g. fingers going from 200 px to
                        // 300 px apart give s = 1.5, so a 400 px rectangle becomes 600 px.
                        float s = d / pinchDistance;
                        Matrix m = new Matrix();
                        m.setScale(s, s, shapeRect.centerX(), shapeRect.centerY());
                        m.mapRect(shapeRect);
                    }
                    pinchDistance = d;
                } else {
                    // Moves by the distance since the last event; after a finger lifts, this is
                    // measured from the remaining finger's stored position.
                    shapeRect.offset(x - touchX, y - touchY);
                    touchX = x;
                    touchY = y;
                }
                notifyPointerMove();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Only pointers 0 and 1 are measured; any further fingers are ignored.
     */
    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /**
     * Called on every move in either mode, never on down or up.
     */
    private void notifyPointerMove() {
        if (pointerMoveListener != null) {
            pointerMoveListener.onPointerMove();
        }
    }
}
