/*
 * Clips a cell to a Path its owner keeps and clears layoutPadding pixels inside the outline
 * through the base class inset.
 */
package app.layout;

import android.graphics.Path;

import app.canvas.LayoutImageView;

/**
 * Cell cut to a path (a connector's polygon or a shape's masks, in the cell's coordinates), with the
 * outline cut back by the layout padding.
 */
public class PaddedLayoutDraw extends ClipLayoutDraw {

    /**
     * Kept by reference: the owner updates it in place, and each draw uses the current outline.
     */
    private final Path path;
    private int layoutPadding;

    public PaddedLayoutDraw(LayoutImageView layout, Path path) {
        super(layout);
        this.path = path;
    }

    public void setLayoutPadding(int layoutPadding) {
        this.layoutPadding = layoutPadding;
    }

    @Override
    protected Path getShape(float width, float height) {
        // width and height are ignored, so the path must already be in the cell's coordinates and
        // sized for it.
        return path;
    }

    @Override
    protected float getInset() {
        return layoutPadding;
    }
}
