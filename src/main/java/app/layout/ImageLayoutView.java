/*
 * Floating copy of a cell used for drag-and-swap. It carries a reference to the cell it came from,
 * so the drop can tell which two cells to exchange.
 */
package app.layout;

import android.content.Context;

import app.canvas.LayoutImageView;

/**
 * The floating copy of a cell while it is dragged onto another cell to swap photos.
 */
public class ImageLayoutView extends LayoutImageView {

    /**
     * The source cell; null until setImageLayout is called.
     */
    private LayoutImageView imageLayout;

    public ImageLayoutView(Context context) {
        super(context);
    }

    public void setImageLayout(LayoutImageView imageLayout) {
        this.imageLayout = imageLayout;
    }

    public LayoutImageView getImageLayout() {
        return imageLayout;
    }
}
