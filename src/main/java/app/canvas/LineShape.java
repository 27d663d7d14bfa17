/*
 * Wraps a LayoutLine so it can act as a layout item drawn as one straight segment. setLocationRect
 * must run first, since it stores the bounds and creates the centre point that the four adjust
 * methods move and then ask the line to extend to. Each change rebuilds a Path from the line's two
 * extreme points, shifted back by offset. hitTest adds offset to the query point, so both work in
 * the line's own coordinates. Connectors linked as top items are kept in a public list.
 */
package app.canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.layout.LayoutConfig;

import java.util.ArrayList;
import java.util.List;

public class LineShape implements LayoutItem
{
    private LayoutLine line;

    private RectF bounds = new RectF();

    /**
     * Largest perpendicular distance, in the line's coordinate units, that hitTest still counts as
     * a hit.
     */
    private int tolerance = 100;

    private Path path = new Path();

    private float angle;

    /**
     * Subtracted from line coordinates when building the path and added to query points in
     * hitTest; setOffset does not rebuild the path, so a new value shows only after the next
     * update.
     */
    private float offset;

    private PointF center;

    private String name;

    public List<Connector> connectors = new ArrayList<>();

    @Override
    public void addBottomItem(LayoutItem item) {
    }

    @Override
    public void adjustTop(float dy) {
        // Requires setLocationRect first, because center is created there. The centre moves by
        // |dy| whatever its sign, and the move is undone if the line refuses to extend to it.
        center.y -= Math.abs(dy);
        boolean b = line.extendTo(center);
        if(!b)center.y += Math.abs(dy);
        updatePath();
    }

    /**
     * Returns whether the point, shifted by the offset, lies within the line's extent
     * and closer to the line than the tolerance.
     */
    public boolean hitTest(float x, float y) {
        boolean b = false;
        x += offset;
        y += offset;
        LayoutConfig config = LayoutConfig.getInstance();
        float endX = config.scale(1000.f);
        float endY = config.scale(1000.f);
        float startX = 0;
        float startY = 0;

        // When both ends round to the same x the line is vertical, so the x range stays 0 to the
        // scaled 1000 instead of collapsing to one value; the y check below does the same for
        // horizontal lines.
        if(Math.round(line.getSExtremePoint().x) != Math.round(line.getEExtremePoint().x))
        {
            startX = Math.min(line.getSExtremePoint().x,line.getEExtremePoint().x);
            endX = Math.max(line.getSExtremePoint().x,line.getEExtremePoint().x);
        }

        if(Math.round(line.getSExtremePoint().y) != Math.round(line.getEExtremePoint().y))
        {
            startY = Math.min(line.getSExtremePoint().y,line.getEExtremePoint().y);
            endY = Math.max(line.getSExtremePoint().y,line.getEExtremePoint().y);
        }

        if(startX > x || x > endX || startY > y || y > endY){
            b = false;
        } else {
            // distance from the point to the line coefA * x + coefB * y + coefC = 0
            double distance = Math.abs(line.coefA * x + line.coefB * y + line.coefC);
            // Dividing by the length of the normal (coefA, coefB) gives the true distance; for
            // coefficients 1, -1, 0 the point (10, 0) lies 10 / sqrt(2), about 7.07, away, well
            // under the tolerance.
            distance /= Math.sqrt(line.coefA * line.coefA + line.coefB * line.coefB);

            if(distance < tolerance) b = true;
            else b = false;
        }
        return b;
    }

    @Override
    public void adjustRight(float dx) {
        center.x += Math.abs(dx);
        boolean b = line.extendTo(center);
        if(!b) center.x -= Math.abs(dx);
        updatePath();
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void addTopItem(LayoutItem item) {
    }

    @Override
    public void adjustLeft(float dx) {
        center.x -= Math.abs(dx);
        boolean b = line.extendTo(center);
        if(!b) center.x += Math.abs(dx);
        updatePath();
    }

    @Override
    public void linkBottomItem(LayoutItem item) {
    }

    @Override
    public void linkTopItem(LayoutItem item)
    {
        if(item instanceof Connector)
        connectors.add((Connector)item);
    }

    @Override
    public void adjustBottom(float dy) {
        center.y += Math.abs(dy);
        boolean b = line.extendTo(center);
        if(!b) center.y -= Math.abs(dy);
        updatePath();
    }

    private void updatePath() {
        path.reset();
        if (line != null) {
            path.moveTo(line.getSExtremePoint().x - offset, line.getSExtremePoint().y - offset);
            path.lineTo(line.getEExtremePoint().x - offset, line.getEExtremePoint().y - offset);
        }
        // Closing a two-point subpath adds a segment back to its start; with a null line the path
        // stays empty.
        path.close();
    }

    @Override
    public void getLocationRect(RectF rect) {
        rect.set(bounds);
    }

    @Override
    public void setLocationRect(RectF rect) {
        bounds.set(rect);
        float b = Math.abs(rect.left - rect.right);
        float c = Math.abs(rect.top - rect.bottom);
        double h = Math.sqrt(b*b + c*c);
        double result = c / h;
        // Example: a 30 by 40 rect gives hypotenuse 50, sine 0.8 and about 53.13 degrees, stored
        // as 53; a zero-size rect gives 0/0, which is NaN and rounds to 0.
        this.angle = Math.round((float) (Math.asin(result) / Math.PI * 180));
        center = new PointF(rect.left + rect.width() / 2, rect.top + rect.height() / 2);
    }

    public LayoutLine getLine() {
        return line;
    }

    public void setLine(LayoutLine line) {
        this.line = line;
        updatePath();
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }
}
