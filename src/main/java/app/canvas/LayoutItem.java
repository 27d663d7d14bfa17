/*
 * Contract implemented by LayoutGroup and LayoutImageView for named cells whose edges can be
 * shifted, which hold linked items, and whose location is copied into a caller-supplied rect.
 */
package app.canvas;

import android.graphics.RectF;

public interface LayoutItem {
    void addBottomItem(LayoutItem item);

    void adjustTop(float dy);

    void adjustRight(float dx);

    void addTopItem(LayoutItem item);

    void linkBottomItem(LayoutItem item);

    String getName();

    void linkTopItem(LayoutItem item);

    void adjustBottom(float dy);

    void adjustLeft(float dx);

    void getLocationRect(
            RectF tempRect);

    void setLocationRect(RectF locationRect);
}
