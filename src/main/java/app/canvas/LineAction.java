/*
 * Adds or removes a prepared group of lines in a connector's line list, depending on where a
 * tracked line crosses an axis. applyMove compares that line's y- or x-intercept with position,
 * shifted by twice the margin according to moveType. It runs aboveAction when the intercept is
 * greater and belowAction otherwise. line must be set before applyMove, and lineHolder must be set
 * whenever lines is, since both are read without null checks.
 */
package app.canvas;

import java.util.List;

public class LineAction {

    private List<LayoutLine> lines;
    private Connector lineHolder;
    private MoveType moveType;
    private float position;
    private float margin;
    private LayoutLine line;
    private boolean borderFromY;
    private MoveType aboveAction;
    private MoveType belowAction;

    public void applyMove() {
        float intercept;
        if (borderFromY) {
            intercept = line.getYIntercept();
        } else {
            intercept = line.getXIntercept();
        }

        // Position 300 and margin 10 give a threshold of 320 for ADD, 280 for DEL and 300 when
        // moveType is null; an intercept equal to the threshold counts as below.
        float threshold = position;
        if (moveType == MoveType.ADD)
            threshold += margin * 2;
        else if (moveType == MoveType.DEL) {
            threshold -= margin * 2;
        }

        if (intercept > threshold) {
            // A null action on the chosen side does nothing.
            if (aboveAction == MoveType.ADD) {
                insertLines();
            } else if (aboveAction == MoveType.DEL) {
                removeLines();
            }
        } else {
            if (belowAction == MoveType.ADD) {
                insertLines();
            } else if (belowAction == MoveType.DEL) {
                removeLines();
            }
        }
    }

    /**
     * Inserts only when the first line is absent, treating the group as all present or all absent,
     * so lines must then be non-empty. Each line goes right after its previousLine, or at index 0
     * if that line is not in the list. Working in order lets a line follow one inserted just
     * before it.
     */
    public void insertLines() {
        if (lines != null) {
            List<LayoutLine> tmpList = lineHolder.getLineList();
            int indexOfFirst = tmpList.indexOf(lines.get(0));
            if (indexOfFirst == -1) {
                for (LayoutLine line : lines) {
                    tmpList.add(tmpList.indexOf(line.getPreviousLine()) + 1, line);
                }
            }
        }
    }

    /**
     * Matching uses LayoutLine.equals, so any line with the same name is removed, one occurrence
     * per entry.
     */
    public void removeLines() {
        if (lines != null) {
            List<LayoutLine> tmpList = lineHolder.getLineList();
            for (LayoutLine line : lines) {
                if (tmpList.indexOf(line) != -1) {
                    tmpList.remove(line);
                }
            }

        }
    }

    public void setLines(List<LayoutLine> lines) {
        this.lines = lines;
    }

    public void setAboveAction(MoveType aboveAction) {
        this.aboveAction = aboveAction;
    }

    public void setLineHolder(Connector lineHolder) {
        this.lineHolder = lineHolder;
    }

    public void setBelowAction(MoveType belowAction) {
        this.belowAction = belowAction;
    }

    public void setLine(LayoutLine line) {
        this.line = line;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    public void setPosition(float position) {
        this.position = position;
    }

    public void setBorderFromY(boolean borderFromY) {
        this.borderFromY = borderFromY;
    }

    public enum MoveType {ADD, DEL}
}
