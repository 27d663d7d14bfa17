/*
 * Adds a checked flag, false until setChecked is called, to a BaseItem built from an id.
 */
package app.background2;

import stickeritem.BaseItem;

public class CheckableItem extends BaseItem {

    private boolean checked;

    /**
     * 构造
     */
    public CheckableItem(int id) {
        super(id);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
