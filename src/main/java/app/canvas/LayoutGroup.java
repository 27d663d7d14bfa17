/*
 * Groups layout items into a top list and a bottom list around one rectangle, and moves them
 * together. A vertical shift moves the group's own rect and passes the same shift to each child.
 * Child groups only have their rect moved, while other items get their own adjustTop or
 * adjustBottom call. containsPoint builds a fresh set of hit bands, one for the group rect plus
 * one per ShapeItem child, and tests the point against them. Items compare equal by name alone.
 */
package app.canvas;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class LayoutGroup implements LayoutItem {

    private List<LayoutItem> topItems;

    private List<LayoutItem> bottomItems;
    /**
     * Replaced on every containsPoint call; the first entry is the group rect itself, followed by
     * bands for the bottom and then the top ShapeItem children.
     */
    private List<RectF> crossRects;
    private RectF boundsRect;
    /**
     * Neither accessor hands this object out, since getLocationRect and setLocationRect copy
     * values; other groups, though, edit it directly when shifting their children.
     */
    private RectF rect;
    private String name;

    public LayoutGroup() {
        this.topItems = new ArrayList<>();
        this.rect = new RectF();
        this.boundsRect = new RectF();
        this.bottomItems = new ArrayList<>();
        this.crossRects = new ArrayList<>();
    }

    @Override
    public void addBottomItem(LayoutItem item) {
        if (item != null) {
            bottomItems.add(item);
        }
    }

    @Override
    public void adjustTop(float y) {
        // Math.abs fixes the direction: adjustTop(5) and adjustTop(-5) both move the group up by
        // 5, so top 100 and bottom 120 become 95 and 115.
        rect.top -= Math.abs(y);
        rect.bottom -= Math.abs(y);

        for (LayoutItem item : topItems) {
            if (item instanceof LayoutGroup) {
                LayoutGroup group = (LayoutGroup) item;
                group.rect.top -= Math.abs(y);
                group.rect.bottom -= Math.abs(y);
            } else {
                item.adjustTop(y);
            }
        }

        // Non-group bottom children receive adjustBottom with the same argument, not adjustTop.
        for (LayoutItem item : bottomItems) {
            if (item instanceof LayoutGroup) {
                LayoutGroup group = (LayoutGroup) item;
                group.rect.top -= Math.abs(y);
                group.rect.bottom -= Math.abs(y);
            } else {
                item.adjustBottom(y);
            }

        }
    }

    /**
     * Hit bands are centred on each child's edge and are as tall as the group rect. For a rect
     * with top 100 and bottom 120 (height 20) and a bottom ShapeItem whose bottom is 300, the band
     * spans y 290 to 310 across the group's left and right. With no ShapeItem children, only rect
     * is tested.
     */
    public boolean containsPoint(float x, float y) {
        boolean result = false;
        this.crossRects = new ArrayList<>();
        crossRects.add(rect);

        for (LayoutItem item : bottomItems) {
            if (item instanceof ShapeItem) {
                RectF bottomItemRect = new RectF();
                item.getLocationRect(bottomItemRect);
                float startYPoint = bottomItemRect.bottom;

                RectF crossRect = new RectF();
                crossRect.top = startYPoint - rect.height() / 2;
                crossRect.bottom = startYPoint + rect.height() / 2;
                crossRect.left = rect.left;
                crossRect.right = rect.right;

                crossRects.add(crossRect);
            }
        }

        for (LayoutItem item : topItems) {
            if (item instanceof ShapeItem) {
                RectF topItemRect = new RectF();
                item.getLocationRect(topItemRect);
                float startYPoint = topItemRect.top;

                RectF crossRect = new RectF();
                crossRect.top = startYPoint - rect.height() / 2;
                crossRect.bottom = startYPoint + rect.height() / 2;
                crossRect.left = rect.left;
                crossRect.right = rect.right;

                crossRects.add(crossRect);
            }
        }

        // The loop variable shadows the field, so here rect is each entry of crossRects; the loop
        // stops at the first hit.
        for (RectF rect : crossRects) {
            result = rect.contains(x, y);
            if (result)
                break;
        }
        return result;
    }

    @Override
    public void adjustRight(float x) {
        // Unlike the vertical shifts, only one edge moves, and the sign of x is kept.
        rect.right += x;
    }

    @Override
    public void addTopItem(LayoutItem item) {
        if (item != null) {
            topItems.add(item);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Any LayoutItem with the same name matches, even one of another class, and two unnamed
        // items are equal; other objects fall back to identity.
        if (o instanceof LayoutItem) {
            LayoutItem item = (LayoutItem) o;
            String name = item.getName();
            return this.name != null ? this.name.equals(name) : name == null;
        }

        return this == o;
    }

    @Override
    public void adjustLeft(float x) {
        rect.left += x;
    }

    @Override
    public void linkBottomItem(LayoutItem item) {

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void linkTopItem(LayoutItem item) {

    }

    @Override
    public void adjustBottom(float y) {
        // Mirrors adjustTop: the group always moves down by |y|, and non-group top children get
        // adjustTop with the same argument.
        rect.top += Math.abs(y);
        rect.bottom += Math.abs(y);

        for (LayoutItem item : topItems) {
            if (item instanceof LayoutGroup) {
                LayoutGroup group = (LayoutGroup) item;
                group.rect.top += Math.abs(y);
                group.rect.bottom += Math.abs(y);
            } else {
                item.adjustTop(y);
            }
        }

        for (LayoutItem item : bottomItems) {
            if (item instanceof LayoutGroup) {
                LayoutGroup group = (LayoutGroup) item;
                group.rect.top += Math.abs(y);
                group.rect.bottom += Math.abs(y);
            } else {
                item.adjustBottom(y);
            }

        }
    }

    @Override
    public void getLocationRect(RectF tempRect) {
        tempRect.set(rect);
    }

    public List<LayoutItem> getTopItems() {
        // Returns the list itself, so items the caller adds become children without the null check
        // that addTopItem applies.
        return topItems;
    }

    public List<LayoutItem> getBottomItems() {
        return bottomItems;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void setLocationRect(RectF locationRect) {
        this.rect.set(locationRect);
    }
}
