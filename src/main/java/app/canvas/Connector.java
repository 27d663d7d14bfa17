/*
 * Builds a closed polygon cell from an ordered list of template lines. updatePoints intersects
 * each line with the next one, wrapping around, to get the corners, records each corner on both
 * lines, and fits the view's location to the corners' bounding box. buildPath then shifts the
 * corners into the cell's own coordinates using layoutRect, rounding each corner with a quadratic
 * curve when layoutRound is nonzero. Handlers may change the lines before updatePoints runs. The
 * one Path instance is shared with the draw object and rebuilt on resize and before every draw.
 */
package app.canvas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.layout.LayoutConfig;
import app.layout.PaddedLayoutDraw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Polygonal cell whose corners are where its template lines cross, taken in list order. Its view
 * bounds follow the polygon's bounds when a line moves.
 */
public class Connector extends LayoutImageView {

    private List<LayoutLine> lineList = new ArrayList<>();
    private List<LineAction> handlers = new ArrayList<>();
    private Map<String, String> paddingOrientation = new HashMap<>();
    /**
     * Corners in template coordinates, in line order; cleared by updatePoints, and scaled in place
     * by scaleWidth and scaleHeight.
     */
    private final List<PointF> vertexPoints = new ArrayList<>();
    /**
     * Groups of three points per corner; buildPath reads them in steps of three, so the size is
     * always a multiple of three.
     */
    private final List<PointF> bezierPoints = new ArrayList<>();
    private final Path path = new Path();
    private float layoutRound;

    public Connector(Context context) {
        super(context);
        // The draw object gets this same path instance, so later rebuilds reach it without being
        // passed again.
        setLayoutDraw(new PaddedLayoutDraw(this, path));
    }

    public void setLineList(List<LayoutLine> lineList) {
        this.lineList = lineList;
    }

    public List<LayoutLine> getLineList() {
        return lineList;
    }

    public void setHandlers(List<LineAction> handlers) {
        this.handlers = handlers;
    }

    public void setPaddingOrientation(Map<String, String> paddingOrientation) {
        this.paddingOrientation = paddingOrientation;
    }

    /** Lets each handler add or drop lines for the lines' current positions. */
    public void updateLine() {
        for (LineAction handler : handlers) {
            handler.applyMove();
        }
    }

    /** Recomputes the corners from the lines and records them on the lines as crossovers. */
    public void updatePoints() {
        vertexPoints.clear();
        int count = lineList.size();
        // With fewer than three lines no corners are made, so the bounds step is skipped and
        // buildPath leaves the path empty.
        for (int i = 0; i < count && count > 2; i++) {
            LayoutLine a = lineList.get(i);
            LayoutLine b = lineList.get((i + 1) % count);
            // Lines are solved as coefA·x + coefB·y + coefC = 0 by Cramer's rule; for x − 10 = 0
            // and y − 5 = 0, det is 1 and the corner is (10, 5).
            float det = a.coefA * b.coefB - b.coefA * a.coefB;
            // Parallel neighbours have a zero determinant; that corner is dropped, so the polygon
            // can have fewer corners than lines.
            if (det == 0) {
                continue;
            }
            PointF point = new PointF((a.coefB * b.coefC - b.coefB * a.coefC) / det,
                    (b.coefA * a.coefC - a.coefA * b.coefC) / det);
            vertexPoints.add(point);
            a.addCrossover(point);
            b.addCrossover(point);
        }
        if (vertexPoints.size() > 2) {
            // Starts from the first corner rather than an empty RectF, whose union would wrongly
            // pull in the origin.
            RectF bounds = new RectF(vertexPoints.get(0).x, vertexPoints.get(0).y,
                    vertexPoints.get(0).x, vertexPoints.get(0).y);
            for (PointF point : vertexPoints) {
                bounds.union(point.x, point.y);
            }
            if (!bounds.equals(locationRect)) {
                setLocationRect(bounds);
            }
        }
        updateBezierPoints();
        buildPath();
        invalidate();
    }

    /** Three points per corner: start of the curve, the corner itself, end of the curve. */
    private void updateBezierPoints() {
        bezierPoints.clear();
        float radius = LayoutConfig.getInstance().getRadius(LayoutConfig.defaultShadowDepth * layoutRound);
        int count = vertexPoints.size();
        for (int i = 0; i < count; i++) {
            PointF vertex = vertexPoints.get(i);
            // Adding count before the modulo keeps the index non-negative; with four corners, i =
            // 0 takes corner 3 as the previous one.
            bezierPoints.add(towards(vertex, vertexPoints.get((i + count - 1) % count), radius));
            bezierPoints.add(vertex);
            bezierPoints.add(towards(vertex, vertexPoints.get((i + 1) % count), radius));
        }
    }

    private static PointF towards(PointF from, PointF to, float distance) {
        float length = PointF.length(to.x - from.x, to.y - from.y);
        // Coincident points give no direction, so the corner itself is used as both curve ends.
        if (length == 0) {
            return new PointF(from.x, from.y);
        }
        // Caps the step at half the edge so curves from both ends never overlap; length 10 and
        // distance 8 give t = 0.5, the edge's midpoint.
        float t = Math.min(distance, length / 2) / length;
        return new PointF(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t);
    }

    private void buildPath() {
        path.reset();
        if (layoutRect == null || vertexPoints.size() < 3) {
            return;
        }
        // Subtracting layoutRect's origin moves template coordinates into the cell's own space.
        float dx = -layoutRect.left;
        float dy = -layoutRect.top;
        if (layoutRound == 0) {
            path.moveTo(vertexPoints.get(0).x + dx, vertexPoints.get(0).y + dy);
            for (PointF point : vertexPoints) {
                path.lineTo(point.x + dx, point.y + dy);
            }
        } else {
            path.moveTo(bezierPoints.get(0).x + dx, bezierPoints.get(0).y + dy);
            for (int i = 0; i < bezierPoints.size(); i += 3) {
                PointF start = bezierPoints.get(i);
                PointF corner = bezierPoints.get(i + 1);
                PointF end = bezierPoints.get(i + 2);
                path.lineTo(start.x + dx, start.y + dy);
                // The corner is the control point; the next group's lineTo draws the straight rest
                // of the edge.
                path.quadTo(corner.x + dx, corner.y + dy, end.x + dx, end.y + dy);
            }
        }
        path.close();
    }

    /** The polygon in the cell's coordinates. */
    public Path getPath() {
        // Rebuilt on every call so it matches the current layoutRect; the returned object is reset
        // by the next rebuild.
        buildPath();
        return path;
    }

    public List<PointF> getVertexPointList() {
        return vertexPoints;
    }

    public List<PointF> getBezierPointList() {
        return bezierPoints;
    }

    public void setLayoutRound(float layoutRound) {
        this.layoutRound = layoutRound;
        // The curve radius depends on layoutRound, so the curve points and the path are rebuilt at
        // once.
        updateBezierPoints();
        buildPath();
        invalidate();
    }

    public float getLayoutRound() {
        return layoutRound;
    }

    /**
     * Scales the connector's own lines and corners. Shared (tracked) lines are left as they are,
     * since every connector on them would scale them again.
     */
    public void scaleWidth(float scale) {
        for (LayoutLine line : lineList) {
            if (!line.isPublic()) {
                line.setPoints(line.getPointStart().x * scale, line.getPointStart().y,
                        line.getPointEnd().x * scale, line.getPointEnd().y);
            }
        }
        for (PointF point : vertexPoints) {
            // Corners are scaled directly rather than re-intersected, and the location rect is
            // left unchanged.
            point.x *= scale;
        }
        updateBezierPoints();
        buildPath();
    }

    public void scaleHeight(float scale) {
        for (LayoutLine line : lineList) {
            if (!line.isPublic()) {
                line.setPoints(line.getPointStart().x, line.getPointStart().y * scale,
                        line.getPointEnd().x, line.getPointEnd().y * scale);
            }
        }
        for (PointF point : vertexPoints) {
            point.y *= scale;
        }
        updateBezierPoints();
        buildPath();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildPath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        buildPath();
        super.onDraw(canvas);
    }
}
