/*
 * Resizes the shared LayoutConfig around one build. The constructor stores the screen size and
 * sets a square of sizeDp. Until build() runs, every other reader of LayoutConfig sees that icon
 * square. So each builder must reach build() before normal layouts are built.
 */
package app.layout.builder;

import android.content.Context;

import app.layout.LayoutConfig;

/**
 * Builds a template at icon size for the template strip. The shared LayoutConfig is sized to the
 * icon while loading and given back its screen size in build().
 */
public class SizedPuzzleLayoutBuilder extends PuzzleLayoutBuilder {

    private final int screenWidth;
    private final int screenHeight;

    public SizedPuzzleLayoutBuilder(Context context, int sizeDp) {
        super(context);
        LayoutConfig config = LayoutConfig.getInstance();
        screenWidth = config.getScreenWidth();
        screenHeight = config.getScreenHeight();
        // Converts dp to pixels by density, rounded; e.g. 48 dp at density 2.0 gives 96 px.
        int size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        LayoutConfig.setSize(size, size);
    }

    public PuzzleLayout build() {
        // The screen size is restored before getPuzzle, so the returned puzzle comes out after the
        // shared config is back at screen size.
        LayoutConfig.setSize(screenWidth, screenHeight);
        PuzzleLayout puzzle = getPuzzle();
        puzzle.setTouchEnabled(false);
        return puzzle;
    }
}
