/*
 * A view that strokes a white frame along its own bounds to mark the selected cell. As a
 * LayoutItem it receives the cell's rectangle through setLocationRect and edge shifts through
 * adjust*. Each of these rewrites the rectangle and then re-sizes and re-positions the view
 * through RelativeLayout params. The linking calls are empty, so the frame follows only the edge
 * moves sent to it. getName forwards the selected cell's name.
 */
package editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import app.canvas.LayoutImageView;
import app.canvas.LayoutItem;
import app.layout.builder.PuzzleLayout;

/**
 * Frame drawn around the selected cell. As the cell's layout listener it follows the cell's edges
 * when a border moves.
 */
public class PuzzleSelectedLayout extends View implements LayoutItem {

    /**
     * The frame's rectangle in the parent's coordinates; the view's size and margins are derived
     * from it.
     */
    private final RectF rect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PuzzleLayout puzzle;
    private LayoutImageView selectedImageLayout;

    public PuzzleSelectedLayout(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setLayoutPuzzle(PuzzleLayout puzzle) {
        this.puzzle = puzzle;
    }

    public LayoutImageView getSelectedImageLayout() {
        return selectedImageLayout;
    }

    public void setSelectedImageLayout(LayoutImageView layout) {
        this.selectedImageLayout = layout;
    }

    @Override
    public void setLocationRect(RectF locationRect) {
        rect.set(locationRect);
        updateLayoutParams();
    }

    @Override
    public void getLocationRect(RectF tempRect) {
        tempRect.set(rect);
    }

    private void updateLayoutParams() {
        // Rounds the rectangle to whole pixels. For example, (10.4, 20.6, 110.5, 220.5) gives
        // width round(100.1) = 100, height round(199.9) = 200, leftMargin 10 and topMargin 21.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(rect.width()), Math.round(rect.height()));
        params.leftMargin = Math.round(rect.left);
        params.topMargin = Math.round(rect.top);
        setLayoutParams(params);
    }

    @Override
    public void adjustTop(float top) {
        // Deltas add to the edge, so a positive top delta moves the top down and shrinks the
        // frame.
        rect.top += top;
        updateLayoutParams();
    }

    @Override
    public void adjustBottom(float bottom) {
        rect.bottom += bottom;
        updateLayoutParams();
    }

    @Override
    public void adjustLeft(float left) {
        rect.left += left;
        updateLayoutParams();
    }

    @Override
    public void adjustRight(float right) {
        rect.right += right;
        updateLayoutParams();
    }

    /**
     * The frame does not take part in linking cells, so these four calls do nothing.
     */
    @Override
    public void addBottomItem(LayoutItem item) {
    }

    @Override
    public void addTopItem(LayoutItem item) {
    }

    @Override
    public void linkBottomItem(LayoutItem item) {
    }

    @Override
    public void linkTopItem(LayoutItem item) {
    }

    @Override
    public String getName() {
        // Gives null while no cell is selected.
        return selectedImageLayout == null ? null : selectedImageLayout.getName();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The inset of half the stroke keeps the 4 dp stroke fully inside the view.
        float half = paint.getStrokeWidth() / 2;
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
    }
}
