/*
 * Extra drawing behind a label's glyphs, called by TextDrawer.draw() with the text block's bounds
 * before the text; the base class draws nothing.
 */
package textdrawer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Something drawn with a label besides its glyphs.
 */
public class TextEffect {

    protected final TextDrawer drawer;

    public TextEffect(TextDrawer drawer) {
        this.drawer = drawer;
    }

    /**
     * textBounds is the text block on the canvas.
     */
    public void draw(Canvas canvas, Rect textBounds) {
    }

    /**
     * A drawable behind the text block, grown by padding (negative left/top grow outwards), at the
     * drawer's background alpha.
     */
    public static class BackgroundEffect extends TextEffect {

        private final Drawable background;
        private final Rect padding;

        public BackgroundEffect(TextDrawer drawer, Drawable background, Rect padding) {
            super(drawer);
            this.background = background;
            this.padding = padding;
        }

        @Override
        public void draw(Canvas canvas, Rect textBounds) {
            // Padding is added edge by edge: padding (-8, -4, 8, 4) on a block (10, 10, 110, 60)
            // gives (2, 6, 118, 64).
            background.setBounds(textBounds.left + padding.left, textBounds.top + padding.top,
                    textBounds.right + padding.right, textBounds.bottom + padding.bottom);
            // Read on every draw, so a new bgAlpha on the drawer shows on the next redraw without
            // a new effect.
            background.setAlpha(drawer.getBgAlpha());
            background.draw(canvas);
        }
    }
}
