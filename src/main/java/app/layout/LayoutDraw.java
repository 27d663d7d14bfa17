package app.layout;

import android.graphics.Canvas;

/**
 * Custom drawing of a cell, in place of its plain rectangle.
 */
public interface LayoutDraw {

    /** Draws the cell on screen, in the cell's own coordinates. */
    void drawLayout(Canvas canvas);

    /** Draws the cell into an export canvas of canvasWidth x canvasHeight for a viewWidth x viewHeight collage. */
    void draw(Canvas canvas, int canvasWidth, int canvasHeight, int viewWidth, int viewHeight);
}
