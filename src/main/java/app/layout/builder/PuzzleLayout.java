/*
 * Collects a built template's parts in separate lists as the builder adds them. It serves them
 * back either as the lists themselves or as new combined lists grouped by their role in linking.
 * It also holds the background spec, the touch and idle flags and the collage view, and the idle
 * flag and collage view decide whether a long press starts a drag-to-swap.
 */
package app.layout.builder;

import android.net.Uri;

import app.canvas.LayoutGroup;
import app.canvas.LayoutImageView;
import app.canvas.LayoutItem;
import app.canvas.LayoutLine;
import app.canvas.LineShape;
import app.canvas.ShapeGroup;
import app.canvas.ShapeImageView;
import app.layout.BackgroundSpec;
import app.layout.LayoutConfig;

import com.welvenex.lib.collage.CollageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One built template: photo cells, decorations, drag bands, template lines and background.
 */
public class PuzzleLayout {

    /**
     * Photo cells in the order added; that order drives getBackgroundSource and getPadding.
     */
    private final List<LayoutImageView> imageLayouts = new ArrayList<>();
    private final List<ShapeImageView> imageViews = new ArrayList<>();
    private final List<ShapeGroup> verticalGroups = new ArrayList<>();
    private final List<LayoutGroup> horizontalGroups = new ArrayList<>();
    private final List<LineShape> sideLines = new ArrayList<>();
    private final List<LayoutLine> lines = new ArrayList<>();
    /**
     * null until setBackground; getTemplateName and setBackgroundInfo check for it.
     */
    private BackgroundSpec background;
    private float minSize;
    private boolean touchEnabled = true;
    private boolean layoutsEnabled = true;
    /**
     * A long press starts a drag only while this is true.
     */
    private boolean idle = true;
    private CollageView collageView;

    public PuzzleLayout() {
    }

    public void addComponentItem(LayoutImageView item) {
        imageLayouts.add(item);
    }

    public void addImageItem(ShapeImageView item) {
        imageViews.add(item);
    }

    public void addGroupItem(ShapeGroup item) {
        verticalGroups.add(item);
    }

    public void addSpacerItem(LayoutGroup item) {
        horizontalGroups.add(item);
    }

    public void addLineShape(LineShape item) {
        sideLines.add(item);
    }

    public void addLine(LayoutLine line) {
        lines.add(line);
    }

    public void setBackground(BackgroundSpec background) {
        this.background = background;
    }

    public void setMinSize(float minSize) {
        this.minSize = minSize;
    }

    public List<LayoutImageView> getImageLayouts() {
        // The list itself, not a copy, so adding to it changes this layout.
        return imageLayouts;
    }

    public List<ShapeImageView> getImageViews() {
        return imageViews;
    }

    public List<ShapeGroup> getVerticalGroups() {
        return verticalGroups;
    }

    public List<LayoutGroup> getHorizontalGroups() {
        return horizontalGroups;
    }

    public List<LineShape> getSideLines() {
        return sideLines;
    }

    public List<LayoutLine> getLines() {
        return lines;
    }

    /** Items that link to neighbours by name (linkItems): cells and vertical bands. */
    public List<LayoutItem> getAllItems() {
        // A new list each call, with cells first and then vertical bands; the items themselves are
        // shared.
        List<LayoutItem> items = new ArrayList<LayoutItem>(imageLayouts);
        items.addAll(verticalGroups);
        return items;
    }

    /** Decorations. */
    public List<LayoutItem> getShapeItems() {
        return new ArrayList<LayoutItem>(imageViews);
    }

    /** Items that neighbours attach to (attachItems): horizontal bands and side lines. */
    public List<LayoutItem> getLineItems() {
        List<LayoutItem> items = new ArrayList<LayoutItem>(horizontalGroups);
        items.addAll(sideLines);
        return items;
    }

    public BackgroundSpec getBackgroundSpec() {
        return background;
    }

    /** Copies a catalogue entry's background, overlay and shadow into this puzzle's spec. */
    public void setBackgroundInfo(BackgroundSpec info) {
        // Does nothing when either spec is missing; only the keys the entry sets replace this
        // one's.
        if (info != null && background != null) {
            background.override(info);
        }
    }

    /** The original photos of the cells. */
    public List<Uri> getBackgroundSource() {
        List<Uri> uris = new ArrayList<>();
        for (LayoutImageView layout : imageLayouts) {
            // Cells without an original photo are skipped, so the list can be shorter than the
            // cell count.
            if (layout.getOriImageUri() != null) {
                uris.add(layout.getOriImageUri());
            }
        }
        return uris;
    }

    public float getPadding() {
        // Taken from the first cell alone; 0 with no cells.
        return imageLayouts.isEmpty() ? 0 : imageLayouts.get(0).getPaddingLayout();
    }

    public float getShadowDepth() {
        // Reads the shared static, so a change to LayoutConfig.defaultShadowDepth shows here.
        return LayoutConfig.defaultShadowDepth;
    }

    public String getTemplateName() {
        return background == null ? null : background.getPath();
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Package-private, so only code in the builder package can change it.
     */
    void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setLayoutsEnabled(boolean enabled) {
        layoutsEnabled = enabled;
    }

    /** False while the collage drags a border, so the cells do not get that gesture. */
    public boolean isPassThrough() {
        // Mirrors layoutsEnabled, so setLayoutsEnabled(false) turns it off.
        return layoutsEnabled;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
    }

    /** A long press on a resting cell starts dragging a copy of it, to swap photos. */
    public void onImageLongClick(LayoutImageView layout) {
        // Needs both the idle flag and a collage view; otherwise the press is ignored.
        if (idle && collageView != null) {
            collageView.startDragging(layout.toImageLayoutView());
        }
    }
}
