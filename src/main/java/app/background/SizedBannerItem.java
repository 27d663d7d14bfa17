/*
 * A list entry that also records a column count and a row count, both stored without validation.
 */
package app.background;

import model.ListEntry;

public class SizedBannerItem extends ListEntry {

    private int columns;
    private int rows;

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }
}
