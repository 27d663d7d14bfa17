/*
 * An asset item that also carries its border colour as an ARGB int.
 */
package app.background;

import model.AssetItem;

public class BorderItem extends AssetItem {

    private int color;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
