/*
 * Draws over the collage a white pill at the centre of each movable border group and, in ALL mode,
 * a circle at the midpoint of each side line. The borders are read from the PuzzleLayout on every
 * draw. The only state kept here is the mode and the selected cell, which decides in SINGLE mode
 * which groups qualify. The setters do not redraw, so callers must invalidate after changing them.
 */
package com.welvenex.lib.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import app.canvas.LayoutGroup;
import app.canvas.LayoutImageView;
import app.canvas.LineShape;
import app.canvas.ShapeGroup;
import app.layout.builder.PuzzleLayout;

/**
 * Hint overlay over the collage: a handle on every border that can be dragged (ALL), or only on the
 * borders of the selected cell (SINGLE).
 */
public class HintView extends View {

    public enum HintControlState {
        ALL, SINGLE
    }

    private final PuzzleLayout puzzle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every group in onDraw, so drawing allocates no rectangles.
     */
    private final RectF rect = new RectF();
    private final float handle;
    private HintControlState state = HintControlState.ALL;
    private LayoutImageView imageLayout;

    public HintView(Context context, PuzzleLayout puzzle) {
        super(context);
        this.puzzle = puzzle;
        // Half the pill's thickness in pixels. At density 2 it is 12, giving horizontal pills 72
        // by 24 with a corner radius of 12.
        handle = 6 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    public void setHintControlState(HintControlState state) {
        this.state = state;
    }

    public void setHintVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void setImageLayout(LayoutImageView imageLayout) {
        this.imageLayout = imageLayout;
    }

    /** The handles are read from the bands on every draw, so scaling only needs a redraw. */
    public void onScaleWidth(float scale) {
        invalidate();
    }

    public void onScaleHeight(float scale) {
        invalidate();
    }

    /**
     * In SINGLE mode a group qualifies only when the selected cell lies on one of its two sides.
     */
    private boolean shown(java.util.List<?> a, java.util.List<?> b) {
        return state == HintControlState.ALL || a.contains(imageLayout) || b.contains(imageLayout);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (LayoutGroup group : puzzle.getHorizontalGroups()) {
            if (shown(group.getTopItems(), group.getBottomItems())) {
                group.getLocationRect(rect);
                // Horizontal borders get a wide, flat pill: six handle units across and two tall.
                canvas.drawRoundRect(rect.centerX() - 3 * handle, rect.centerY() - handle,
                        rect.centerX() + 3 * handle, rect.centerY() + handle, handle, handle, paint);
            }
        }
        for (ShapeGroup group : puzzle.getVerticalGroups()) {
            if (shown(group.getLeftItems(), group.getRightItems())) {
                group.getLocationRect(rect);
                // Vertical borders get the same pill turned upright.
                canvas.drawRoundRect(rect.centerX() - handle, rect.centerY() - 3 * handle,
                        rect.centerX() + handle, rect.centerY() + 3 * handle, handle, handle, paint);
            }
        }
        // Side lines show only in ALL mode, and a line with no geometry is skipped.
        if (state == HintControlState.ALL) {
            for (LineShape line : puzzle.getSideLines()) {
                if (line.getLine() != null) {
                    PointF start = line.getLine().getSExtremePoint();
                    PointF end = line.getLine().getEExtremePoint();
                    canvas.drawCircle((start.x + end.x) / 2, (start.y + end.y) / 2, 1.5f * handle, paint);
                }
            }
        }
    }
}
