/*
 * Holds a straight layout line as two end points, the coefficients A, B and C from the header
 * comment, a slope and an angle. setPoints recomputes the coefficients and angle whenever the
 * points change, while slope is fixed at construction and reused by extendTo. extendTo replaces
 * the points with a long segment of the same direction through a given point. Crossing points
 * gathered with addCrossover are reduced by computeExtremePoints to the pair farthest apart. Lines
 * are equal and hash by name only.
 */
package app.canvas;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.layout.LayoutConfig;

/**
 * [Ax + By + C = 0]
 * [A = y2 - y1]
 * [B = x1 - x2]
 * [C = x2 * y1 - x1 * y2]
 * [X = -C/A, Y = -C/B]
 */
public class LayoutLine implements Cloneable {
    /**
     * Computed once in the constructor with float division, so a vertical line gives an infinite
     * slope and identical points give NaN, with no exception; setPoints does not update it.
     */
    public float slope;
    /**
     * Whole degrees from 0 to 90 between the line and the x axis, ignoring direction; set by
     * setPoints.
     */
    public float angle;
    public float coefA;
    public float coefB;
    public float coefC;
    private String name;
    private LayoutLine previousLine;
    private PointF pointStart;
    private PointF pointEnd;
    /**
     * After computeExtremePoints, the farthest-apart crossover with the smaller x; eExtremePoint
     * holds the other one.
     */
    private PointF sExtremePoint;
    private PointF eExtremePoint;
    private List<PointF> crossovers;
    private boolean isPublic = false;
    private boolean borderFromY;
    /**
     * -1 means unset; the public-line check in extendTo runs only when both borders are set.
     */
    private float minBorder = -1;
    private float maxBorder = -1;


    public LayoutLine(String name, float startX, float startY, float endX, float endY) {
        pointEnd = new PointF();
        pointStart = new PointF();
        sExtremePoint = new PointF();
        eExtremePoint = new PointF();
        this.name = name;
        crossovers = new ArrayList<>();

        this.setPoints(startX, startY, endX, endY);
        this.slope = (endY - startY) / (endX - startX);
    }

    public boolean extendTo(PointF point) {
        if (point == null) {
            return false;
        }

        LayoutConfig layoutConfig = LayoutConfig.getInstance();
        PointF start;
        PointF end;

        // Vertical and horizontal lines are handled first because their slope is infinite or zero;
        // the new segment runs from 0 to scale(1000) along the free axis.
        if (pointStart.x == pointEnd.x) {
            start = new PointF(point.x, 0);
            end = new PointF(point.x, layoutConfig.scale(1000));
        } else if (pointStart.y == pointEnd.y) {
            start = new PointF(0, point.y);
            end = new PointF(layoutConfig.scale(1000), point.y);
        } else {
            // c is the y-intercept of the line with this slope through point. Slope 0.5 through
            // (100, 80) gives c = 30, so start is (0, 30) and end is (E, 0.5E + 30), where E =
            // scale(1000).
            float c = point.y - this.slope * point.x;
            float endX = layoutConfig.scale(1000);
            float endY = this.slope * endX + c;
            start = new PointF(0, c);
            end = new PointF(endX, endY);
        }

        if (this.isPublic && maxBorder != -1 && minBorder != -1) {
            LayoutLine projectionLine = null;
            try {
                projectionLine = this.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            projectionLine.setPublic(false);
            projectionLine.extendTo(point);

            // the projected position is checked against the borders, but the result is not used
            float projectionPosition;
            if (borderFromY) {
                projectionPosition = projectionLine.getYIntercept();
                if (minBorder <= projectionPosition && projectionPosition < maxBorder) {
                }
            } else {
                projectionPosition = projectionLine.getXIntercept();
                if (minBorder <= projectionPosition && projectionPosition < maxBorder) {
                }
            }
        }

        // The new points replace the old ones whether or not the border check above ran; false is
        // returned only for a null point.
        this.setPoints(start.x, start.y, end.x, end.y);
        return true;
    }

    public void clearCrossovers() {
        crossovers.clear();
    }

    @Override
    public LayoutLine clone() throws CloneNotSupportedException {
        // Built through the constructor instead of super.clone(), so the exception is never thrown
        // here. Only the end points and copies of the extreme points carry over; crossovers,
        // borders, previousLine and the public flag start fresh.
        LayoutLine line = new LayoutLine(name, pointStart.x, pointStart.y, pointEnd.x, pointEnd.y);
        line.sExtremePoint = new PointF(sExtremePoint.x, sExtremePoint.y);
        line.eExtremePoint = new PointF(eExtremePoint.x, eExtremePoint.y);

        return line;
    }

    /**
     * Compares every ordered pair by squared distance, and strict greater-than keeps the first
     * farthest pair found. For (10, 5), (40, 45) and (20, 20), the first two give 2500, the
     * largest, so start is (10, 5) and end is (40, 45). With fewer than two distinct crossovers,
     * both extreme points stay as they were. The chosen points are the list's own objects.
     */
    public void computeExtremePoints() {
        double biggestDistance = 0;
        for (int i = 0; i < crossovers.size(); i++) {
            for (int j = 0; j < crossovers.size(); j++) {
                double distance = Math.abs(Math.pow(crossovers.get(i).y - crossovers.get(j).y, 2)
                        + Math.pow(crossovers.get(i).x - crossovers.get(j).x, 2));

                if (distance > biggestDistance) {
                    biggestDistance = distance;

                    if (crossovers.get(i).x < crossovers.get(j).x) {
                        sExtremePoint = crossovers.get(i);
                        eExtremePoint = crossovers.get(j);
                    } else {
                        sExtremePoint = crossovers.get(j);
                        eExtremePoint = crossovers.get(i);
                    }
                }
            }
        }
    }

    public float getXIntercept() {
        // Where the line meets y = 0; points (0, 10) and (10, 0) give A = -10 and C = 100, so the
        // intercept is 10. A horizontal line has A = 0 and gives an infinite or NaN result.
        return -(coefC / coefA);
    }

    public String getName() {
        return name;
    }

    public PointF getPointEnd() {
        return pointEnd;
    }

    public PointF getPointStart() {
        return pointStart;
    }

    public LayoutLine getPreviousLine() {
        return previousLine;
    }

    public float getYIntercept() {
        // Where the line meets x = 0; B is 0 for a vertical line, which gives an infinite or NaN
        // result.
        return -(coefC / coefB);
    }

    public PointF getSExtremePoint() {
        return sExtremePoint;
    }

    public PointF getEExtremePoint() {
        return eExtremePoint;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void addCrossover(PointF crossover) {
        crossovers.add(crossover);
    }

    public void setBorderFromY(boolean borderFromY) {
        this.borderFromY = borderFromY;
    }

    public void setMaxBorder(float maxBorder) {
        this.maxBorder = maxBorder;
    }

    public void setMinBorder(float minBorder) {
        this.minBorder = minBorder;
    }

    public void setPoints(float startX, float startY, float endX, float endY) {
        // New PointF objects replace the old ones, so points obtained earlier from getPointStart
        // or getPointEnd keep their old values.
        this.pointStart = new PointF(startX, startY);
        this.pointEnd = new PointF(endX, endY);
        this.coefA = endY - startY;
        this.coefB = startX - endX;
        this.coefC = endX * startY - startX * endY;

        float sideA = Math.abs(pointStart.x - pointEnd.x);
        float sideB = Math.abs(pointStart.y - pointEnd.y);
        double sideC = Math.sqrt(sideA * sideA + sideB * sideB);

        // asin of the vertical side over the length, converted to degrees and rounded; (0, 0) to
        // (3, 4) gives asin(0.8) ≈ 53.13 and so 53.
        angle = Math.round((float) (Math.asin(sideB / sideC) / Math.PI * 180));
    }

    public void setPreviousLine(LayoutLine previousLine) {
        this.previousLine = previousLine;
    }

    public void setPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LayoutLine that = (LayoutLine) o;

        return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    @Override
    public String toString() {
        // previousLine is printed through its own toString, so a chain of lines prints in full.
        return "LayoutLine{" +
                "name='" + name + '\'' +
                ", previousLine=" + previousLine +
                ", pointStart=" + pointStart +
                ", pointEnd=" + pointEnd +
                ", sExtremePoint=" + sExtremePoint +
                ", eExtremePoint=" + eExtremePoint +
                ", crossoverList=" + crossovers +
                ", isPublic=" + isPublic +
                ", isBorderFromY=" + borderFromY +
                ", minBorder=" + minBorder +
                ", maxBorder=" + maxBorder +
                ", A=" + coefA +
                ", B=" + coefB +
                ", C=" + coefC +
                ", K=" + slope +
                ", angle=" + angle +
                '}';
    }
}
