package app.canvas;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class ShapeGroup implements LayoutItem
{

    private String name;

    private List<LayoutItem> leftItems = new ArrayList<LayoutItem>();

    private RectF bounds = new RectF();

    private RectF tempRect = new RectF();

    private List<LayoutItem> rightItems = new ArrayList<LayoutItem>();

    private List<RectF> groupRects = new ArrayList<RectF>();


    @Override
    public void addBottomItem(LayoutItem item) {
    }

    @Override
    public void adjustTop(float dy) {
        // Changes only this group's own edge by the signed dy. Left and right items are not
        // moved.
        bounds.top += dy;
    }

    @Override
    public void adjustRight(float dx) {
        // Shifts right by |dx|, so the sign of dx is ignored. Nested groups get only their
        // bounds shifted, so their own left and right items stay where they are.
        bounds.left += Math.abs(dx);
        bounds.right += Math.abs(dx);

        for(LayoutItem item : leftItems) {
            ShapeGroup gitem = null;
            if (item instanceof ShapeGroup) {
                gitem = (ShapeGroup) item;
                gitem.bounds.left += Math.abs(dx);
                gitem.bounds.right += Math.abs(dx);
            } else
                item.adjustRight(dx);
        }

        for(LayoutItem item : rightItems) {
            ShapeGroup gitem = null;
            if (item instanceof ShapeGroup) {
                gitem = (ShapeGroup) item;
                gitem.bounds.left += Math.abs(dx);
                gitem.bounds.right += Math.abs(dx);
            } else
                item.adjustLeft(dx);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void addTopItem(LayoutItem item) {
    }

    @Override
    public void adjustLeft(float dx) {
        bounds.left -= Math.abs(dx);
        bounds.right -= Math.abs(dx);

        for(LayoutItem item : leftItems) {
            ShapeGroup gitem = null;
            if (item instanceof ShapeGroup) {
                gitem = (ShapeGroup) item;
                gitem.bounds.left -= Math.abs(dx);
                gitem.bounds.right -= Math.abs(dx);
            } else
                item.adjustRight(dx);
        }

        for(LayoutItem item : rightItems) {
            ShapeGroup gitem = null;
            if (item instanceof ShapeGroup) {
                gitem = (ShapeGroup) item;
                gitem.bounds.left -= Math.abs(dx);
                gitem.bounds.right -= Math.abs(dx);
            } else
                item.adjustLeft(dx);
        }
    }

    @Override
    public void linkBottomItem(LayoutItem item) {
        // Linked bottom items collect in rightItems and top items in leftItems. Null is ignored,
        // and duplicates are kept.
        if (item != null)
        rightItems.add(item);
    }

    @Override
    public void linkTopItem(LayoutItem item) {
        if(item != null)
        leftItems.add(item);
    }

    @Override
    public void adjustBottom(float dy) {
        bounds.bottom += dy;
    }

    @Override
    public void getLocationRect(RectF rect)
    {
        rect.set(bounds);
    }

    @Override
    public void setLocationRect(RectF rect)
    {
        bounds.set(rect);
    }

    public List<LayoutItem> getLeftItems() {
        return leftItems;
    }

    public List<LayoutItem> getRightItems() {
        return rightItems;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  LayoutItem)
        {
            return name != null ? name.equals(((LayoutItem)obj).getName()) : ((LayoutItem)obj).getName() == null;
        }
        else return this == obj;
    }

    /**
     * Tests the point against the group's bounds and against strips of the group's width
     * centred on the right edge of each left item and the left edge of each right item.
     */
    public boolean hitTest(float x, float y) {
        boolean b = false;

        // Rebuilt on every call. The first entry is the live bounds object, not a copy.
        groupRects = new ArrayList<RectF>();
        groupRects.add(bounds);

        for(LayoutItem shapeItem : leftItems)
        {
            // Only ShapeItem left items get a strip; other items are hit only through the group
            // bounds.
            if(shapeItem instanceof ShapeItem) {
                RectF r1 = new RectF();
                shapeItem.getLocationRect(r1);
                // The strip has the group's width and vertical span, centred on the item's right
                // edge. For example, a group width of 40 and a right edge of 100 give 80..120.
                float centerX = r1.right;
                RectF g = new RectF();
                g.left = centerX - bounds.width() / 2;
                g.right = centerX + bounds.width() / 2;
                g.top = bounds.top;
                g.bottom = bounds.bottom;
                groupRects.add(g);
            }
        }

        for(LayoutItem shapeItem : rightItems)
        {
            if(shapeItem instanceof ShapeItem) {
                RectF r1 = new RectF();
                shapeItem.getLocationRect(r1);
                // For right items the strip is centred on the left edge instead.
                float centerX = r1.left;
                RectF g = new RectF();
                g.left = centerX - bounds.width() / 2;
                g.right = centerX + bounds.width() / 2;
                g.top = bounds.top;
                g.bottom = bounds.bottom;
                groupRects.add(g);
            }
        }

        for(RectF rectF : groupRects)
        {
            // RectF.contains includes left and top but excludes right and bottom, and is false for
            // an empty rect. The first matching rect ends the search.
            b = rectF.contains(x,y);
            if(b) break;
        }

        return b;
    }
}
