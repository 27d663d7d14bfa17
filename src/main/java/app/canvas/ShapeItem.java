/*
 * Builds a cell's clip outline from its masks and keeps it in one Path, which the PaddedLayoutDraw
 * set in the constructor clips to. getDrawPath empties that shared Path and refills it: each mask
 * is moved into the cell by its gravity, the moved copies are added together, and a positive round
 * softens the corners. The outline is rebuilt when the round changes, when the size changes and
 * before every draw, so masks added later show up on the next draw.
 */
package app.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import app.layout.LayoutConfig;
import app.layout.PaddedLayoutDraw;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell cut to the union of its SVG masks, each placed in the cell by its gravity.
 */
public class ShapeItem extends LayoutImageView {

    private final List<PathMask> masks = new ArrayList<>();
    /**
     * Handed to PaddedLayoutDraw by reference and only changed in place (reset, addPath, set), so
     * the drawer always sees the latest outline.
     */
    private final Path drawPath = new Path();
    /**
     * Zero or less skips rounding.
     */
    private float layoutRound;

    public ShapeItem(Context context) {
        super(context);
        setLayoutDraw(new PaddedLayoutDraw(this, drawPath));
    }

    public void addPathMask(PathMask mask) {
        masks.add(mask);
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        getDrawPath();
        invalidate();
    }

    /** The masks placed in the cell, in the cell's coordinates. */
    public Path getDrawPath() {
        drawPath.reset();
        // Until the cell has a layout rectangle, the outline stays empty.
        if (layoutRect == null) {
            return drawPath;
        }
        // Cell size rounded to whole pixels for Gravity.apply. The origin is 0,0 because the
        // outline is in the cell's own coordinates.
        Rect cell = new Rect(0, 0, Math.round(layoutRect.width()), Math.round(layoutRect.height()));
        RectF bounds = new RectF();
        Rect placed = new Rect();
        Matrix matrix = new Matrix();
        for (PathMask mask : masks) {
            Path path = mask.getPath();
            int gravity = mask.getGravity();
            matrix.reset();
            // A mask with NO_GRAVITY keeps its own coordinates, since the matrix stays identity.
            if (gravity != Gravity.NO_GRAVITY) {
                // An axis with no gravity bit is centred on that axis; for example, TOP alone
                // becomes TOP plus CENTER_HORIZONTAL.
                if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
                if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                    gravity |= Gravity.CENTER_VERTICAL;
                }
                path.computeBounds(bounds, true);
                Gravity.apply(gravity, Math.round(bounds.width()), Math.round(bounds.height()), cell, placed);
                // Shifts the mask's bounds onto the placed box. Example: bounds of 100x50 at (10,
                // 10) in a 300x200 cell with TOP give placed left 100 and top 0, so the shift is
                // (90, -10).
                matrix.setTranslate(placed.left - bounds.left, placed.top - bounds.top);
            }
            // Transformed into a new Path so the mask's own outline stays unmoved for the next
            // rebuild.
            Path moved = new Path();
            path.transform(matrix, moved);
            drawPath.addPath(moved);
        }
        if (layoutRound > 0) {
            Paint paint = new Paint();
            // The radius is defaultShadowDepth x round design units; with the default 200 and a
            // round of 0.5 that is 100 units, or 100 px when the fitted width is 1000 px.
            paint.setPathEffect(new CornerPathEffect(
                    LayoutConfig.getInstance().getRadius(LayoutConfig.defaultShadowDepth * layoutRound)));
            Path rounded = new Path();
            // getFillPath applies the corner effect. The result is copied back with set so the
            // shared Path object stays the same one.
            paint.getFillPath(drawPath, rounded);
            drawPath.set(rounded);
        }
        return drawPath;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getDrawPath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rebuilt before each draw so the outline matches the current size, masks and round.
        getDrawPath();
        super.onDraw(canvas);
    }
}
