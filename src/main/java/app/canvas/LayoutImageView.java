/*
 * Shows one zoomable image inside a collage cell and keeps the cell geometry in step with its
 * RelativeLayout parameters. locationRect is the cell, and layoutRect is the same cell inset by
 * paddingLayout. setLocationRect creates both rects and installs new layout params, so it must run
 * before the adjust, padding or touch methods, which read both rects and cast the existing params.
 * Edge moves and item links are applied here first and then forwarded to an optional
 * layoutListener. Touches are claimed only when the down lands inside the cell's shape, and the
 * puzzle layout is told when dragging starts and stops.
 */
package app.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import gpu.GpuFilterType;
import app.layout.GravityDrawable;
import app.layout.ImageExtras;
import app.layout.ImageLayoutView;
import app.layout.LayoutDraw;
import app.layout.PaddedLayoutDraw;
import app.layout.builder.PuzzleLayout;
import app.zoom.ZoomImageView;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class LayoutImageView extends ZoomImageView implements ImageViewTouch.OnImageViewTouchSingleTapListener, LayoutItem {
    /**
     * Cell rectangle minus paddingLayout on every side; its left and top become the view's margins
     * and its size becomes the view's size.
     */
    protected RectF layoutRect;
    protected RectF locationRect;
    private ImageExtras imageExtras;
    private Bitmap mBitmap;
    private PuzzleLayout puzzleLayout;
    private LayoutDraw layoutDraw;
    private GpuFilterType gpuFilterType;
    private OnLayoutSelectedListener selectedLayoutListener;
    private float paddingLayout;
    private boolean maskEnabled;
    private int maskColor;
    private RectF originalRect;
    private Uri oriImageUri;
    private int imageSize;
    /**
     * When true and no layoutDraw is set, onDraw darkens the image with a translucent black
     * overlay.
     */
    private boolean avoid = false;
    private String name = null;
    /**
     * Receives each edge adjustment, location and item link after this view has applied its own
     * change; when null, nothing is forwarded.
     */
    private LayoutItem layoutListener;
    private MotionEvent lastEvent;
    /**
     * Set from outside through setPointerCount; a value above 1 makes the next long click only
     * reset it to 0.
     */
    private int pointerCount = 0;
    /**
     * Bypasses the base class's panning and lowers the minimum zoom from 1.0 to 0.1 for bitmaps
     * set afterwards.
     */
    private boolean freeMove;

    public LayoutImageView(Context context) {
        super(context, null);
        this.gpuFilterType = GpuFilterType.NOFILTER;
        this.freeMove = false;

        initListeners();
    }

    public LayoutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gpuFilterType = GpuFilterType.NOFILTER;
        this.freeMove = false;

        initListeners();
    }

    /**
     * Returns without change when padding has inverted layoutRect; for example, padding 60 on a
     * 100-wide cell gives left 60 and right 40. Values are rounded half up by adding 0.5 before
     * truncating, so a left of 10.6 becomes a margin of 11. The existing params object is edited
     * rather than replaced.
     */
    private void updateLayoutParams() {
        if (!(this.layoutRect.left <= this.layoutRect.right
                && this.layoutRect.top <= this.layoutRect.bottom)) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();

        layoutParams.leftMargin = (int) (this.layoutRect.left + 0.5f);
        layoutParams.topMargin = (int) (this.layoutRect.top + 0.5f);
        layoutParams.width = (int) (this.layoutRect.width() + 0.5f);
        layoutParams.height = (int) (this.layoutRect.height() + 0.5f);
    }

    private void replaceLayoutParams() {
        // The constructor receives truncated sizes, which the lines below overwrite with rounded
        // ones; a width of 99.6 is first 99 and then 100.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) layoutRect.width(), (int) layoutRect.height());

        layoutParams.leftMargin = (int) (this.layoutRect.left + 0.5f);
        layoutParams.topMargin = (int) (this.layoutRect.top + 0.5f);
        layoutParams.width = (int) (this.layoutRect.width() + 0.5f);
        layoutParams.height = (int) (this.layoutRect.height() + 0.5f);

        // Installs a fresh RelativeLayout.LayoutParams, which is what lets the casts in the adjust
        // methods and updateLayoutParams succeed.
        setLayoutParams(layoutParams);
    }

    private void initListeners() {
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // While pointerCount > 1, a long click only resets the counter and does not reach
                // the layout. Returning false leaves the click unconsumed.
                if (pointerCount > 1) {
                    pointerCount = 0;
                } else if (puzzleLayout != null) {
                    // The layout is marked idle before it is told about the long click.
                    puzzleLayout.setIdle(true);
                    puzzleLayout.onImageLongClick(LayoutImageView.this);
                }
                return false;
            }
        });

        // Routes confirmed single taps to onSingleTapConfirmed, which reports this view to
        // selectedLayoutListener.
        setSingleTapListener(this);
    }

    @Override
    protected void panBy(double dx, double dy) {
        // In free-move mode, dx and dy are applied as a plain translation, with mScrollRect only
        // carrying the values; otherwise the base class pans.
        if (freeMove) {
            mScrollRect.set((float) dx, (float) dy, 0, 0);
            postTranslate(mScrollRect.left, mScrollRect.top);
        } else {
            super.panBy(dx, dy);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        this.mBitmap = bitmap;
        // Keeps the bitmap for toImageLayoutView and sets display type NONE before the base class
        // receives the bitmap and zoom range.
        setDisplayType(ImageViewTouchBase.DisplayType.NONE);
        super.setImageBitmap(bitmap, matrix, minZoom, maxZoom);
    }

    @Override
    public void addBottomItem(LayoutItem item) {
        if (this.layoutListener != null) {
            this.layoutListener.addBottomItem(item);
        }
    }

    @Override
    public void adjustTop(float y) {
        // The shift is signed here, unlike in LayoutGroup. Both rects move by y, but the params
        // change only while top stays above bottom. Height is truncated after adding 1: top 10.2
        // and bottom 60.7 give a margin of 10 and a height of 51.
        locationRect.top += y;

        layoutRect.top += y;
        if (layoutRect.top < layoutRect.bottom) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.topMargin = (int) layoutRect.top;
            layoutParams.height = (int) (layoutRect.height() + 1);
        }

        if (this.layoutListener != null) {
            this.layoutListener.adjustTop(y);
        }
    }

    @Override
    public void onSingleTapConfirmed() {
        if (this.selectedLayoutListener != null) {
            this.selectedLayoutListener.onLayoutSelected(this);
        }
    }

    @Override
    public void adjustRight(float x) {
        locationRect.right += x;

        // Only the width changes, since moving the right edge leaves the left margin alone.
        layoutRect.right += x;
        if (layoutRect.left < layoutRect.right) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.width = (int) (layoutRect.width() + 1);
        }

        if (this.layoutListener != null) {
            this.layoutListener.adjustRight(x);
        }
    }

    @Override
    public void addTopItem(LayoutItem item) {
        if (this.layoutListener != null) {
            this.layoutListener.addTopItem(item);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LayoutItem) {
            LayoutItem item = (LayoutItem) o;
            String name = item.getName();
            return this.name != null ? this.name.equals(name) : name == null;
        }

        return this == o;
    }

    @Override
    public void adjustLeft(float x) {
        locationRect.left += x;

        layoutRect.left += x;
        // Moving the left edge changes both the margin and the width; left moving from 20 to 25
        // with right at 120 gives margin 25 and width 96.
        if (layoutRect.left < layoutRect.right) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.leftMargin = (int) layoutRect.left;
            layoutParams.width = (int) (layoutRect.width() + 1);
        }

        if (this.layoutListener != null) {
            this.layoutListener.adjustLeft(x);
        }
    }

    public ImageLayoutView toImageLayoutView() {
        // Copies the location, name, bitmap with the current display matrix, mask, source URI,
        // size and filter, and passes this view in. Padding, layoutDraw, imageExtras and the avoid
        // flag are not carried over, and the zoom range is fixed at 1 to 4 regardless of freeMove.
        ImageLayoutView imageView = new ImageLayoutView(getContext());

        RectF rect = new RectF();
        this.getLocationRect(rect);
        imageView.setLocationRect(rect);
        imageView.setName(getName());

        imageView.setImageBitmap(mBitmap, getDisplayMatrix(), 1.0f, 4.0f);

        imageView.setImageLayout(this);

        imageView.setMaskEnabled(maskEnabled);
        imageView.setMaskColor(maskColor);
        imageView.setOriImageUri(oriImageUri);
        imageView.setImageSize(imageSize);
        imageView.setGpuFilterType(gpuFilterType);

        return imageView;
    }

    @Override
    public void linkBottomItem(LayoutItem item) {
        if (this.layoutListener != null) {
            this.layoutListener.linkBottomItem(item);
        }
    }

    /**
     * Expects coordinates in the parent's space; onTouchEvent converts view-local ones by adding
     * locationRect's left and top. A GravityDrawable is asked with coordinates relative to the
     * cell's top-left, so a cell at (200, 50) and a point (230, 90) give (30, 40). Any other draw,
     * or none, gets a plain rectangle test.
     */
    public boolean isPointInside(float x, float y) {
        /*
         * Check if point is inside shape
         */
        if (getLayoutDraw() instanceof GravityDrawable) {
            GravityDrawable gravityDrawable = (GravityDrawable) getLayoutDraw();
            return gravityDrawable.containsPoint(x - locationRect.left, y - locationRect.top);
        } else {
            RectF location = new RectF();
            this.getLocationRect(location);
            return location.contains(x, y);
        }
    }

    public GpuFilterType getGpuFilterType() {
        return this.gpuFilterType;
    }

    public ImageExtras getImageExtras() {
        return this.imageExtras;
    }

    public int getImageSize() {
        return this.imageSize;
    }

    public LayoutDraw getLayoutDraw() {
        return this.layoutDraw;
    }

    public int getMaskColor() {
        return this.maskColor;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public Uri getOriImageUri() {
        return this.oriImageUri;
    }

    public float getPaddingLayout() {
        return this.paddingLayout;
    }

    public int getPointerCount() {
        return pointerCount;
    }

    public Bitmap getmBitmap() {
        return this.mBitmap;
    }

    @Override
    public void linkTopItem(LayoutItem item) {
        if (this.layoutListener != null) {
            this.layoutListener.linkTopItem(item);
        }
    }

    @Override
    public void adjustBottom(float y) {
        // Only the height changes, since the top margin stays where it is.
        locationRect.bottom += y;

        layoutRect.bottom += y;
        if (layoutRect.top < layoutRect.bottom) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams.height = (int) (layoutRect.height() + 1);
        }

        if (this.layoutListener != null) {
            this.layoutListener.adjustBottom(y);
        }
    }

    public void flipHorizontal() {
        // flipImage gets -1 for x and 1 for y; the current scale is then re-applied through zoomTo
        // before redrawing.
        flipImage(-1.0f, 1.0f);
        zoomTo(getScale());
        invalidate();
    }

    @Override
    public void getLocationRect(RectF tempRect) {
        tempRect.set(locationRect);
    }

    public void flipVertical() {
        flipImage(1.0f, -1.0f);
        zoomTo(getScale());
        invalidate();
    }

    public void getLayoutRect(RectF tempRect) {
        tempRect.set(layoutRect);
    }

    public boolean isAvoid() {
        return this.avoid;
    }

    public boolean isMaskEnabled() {
        return this.maskEnabled;
    }

    public void setBitmapWithMatrix(Bitmap bitmap, Matrix matrix) {
        // Minimum zoom is 0.1 in free-move mode and 1.0 otherwise; the maximum is always 4.0.
        float minScale = 1.0f;
        if (freeMove) {
            minScale = 0.1f;
        }

        setImageBitmap(bitmap, matrix, minScale, 4.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // A layoutDraw replaces all drawing, so the avoid and mask overlays apply only without
        // one. When both flags are set, the dark overlay is drawn first and maskColor on top of
        // it.
        if (this.layoutDraw != null) {
            this.layoutDraw.drawLayout(canvas);
        } else {
            super.onDraw(canvas);
            if (this.avoid) {
                canvas.drawColor(Color.parseColor("#99000000"));
            }
            if (this.maskEnabled) {
                canvas.drawColor(this.maskColor);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.lastEvent = event;

        // With touch disabled on the puzzle layout, every event is declined before it reaches the
        // base class.
        if (puzzleLayout != null && !puzzleLayout.isTouchEnabled()) {
            return false;
        }

        // getAction() is compared whole, so secondary-pointer actions and ACTION_CANCEL match none
        // of these branches and are not passed to the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean isPointInside = isPointInside(event.getX() + locationRect.left, event.getY() + locationRect.top);

            if (isPointInside) {
                super.onTouchEvent(event);
                // Returning true only for a down inside the shape claims the gesture; a down
                // outside returns false, so Android does not deliver the rest of that gesture to
                // this view.
                return true;
            }

            return false;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            super.onTouchEvent(event);
            if (this.puzzleLayout == null) {
                return false;
            }
            // Each move marks the puzzle layout busy, and the up marks it idle again; both return
            // false even though the base class has already handled the event.
            this.puzzleLayout.setIdle(false);
            return false;

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (this.puzzleLayout != null) {
                this.puzzleLayout.setIdle(true);
            }

            super.onTouchEvent(event);
            return false;
        }

        return false;
    }

    public void setFreeMove(boolean freeMove) {
        this.freeMove = freeMove;
    }

    public void setGpuFilterType(GpuFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        float minScale = 1.0f;
        if (freeMove) {
            minScale = 0.1f;
        }
        // Passes no matrix, with the same zoom range rule as setBitmapWithMatrix.
        setImageBitmap(bitmap, null, minScale, 4.0f);
    }

    public void setImageExtras(ImageExtras imageExtras) {
        this.imageExtras = imageExtras;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setIsAvoid(boolean isAvoid) {
        this.avoid = isAvoid;
    }

    public void setMaskEnabled(boolean maskEnabled) {
        this.maskEnabled = maskEnabled;
    }

    public void setLayoutDraw(LayoutDraw layoutDraw) {
        this.layoutDraw = layoutDraw;
    }

    public void setLayoutListener(LayoutItem layoutListener) {
        this.layoutListener = layoutListener;
    }

    public void setLayoutPuzzle(PuzzleLayout layoutPuzzle) {
        this.puzzleLayout = layoutPuzzle;
    }

    @Override
    public void setLocationRect(RectF locationRect) {
        if (this.originalRect == null) {
            originalRect = new RectF(locationRect);
        }

        // Both rects are new copies, so later changes to the argument do not reach this view. With
        // padding 8, a location of (0, 0, 300, 200) gives layoutRect (8, 8, 292, 192).
        this.locationRect = new RectF(locationRect);

        layoutRect = new RectF();
        layoutRect.left = locationRect.left + paddingLayout;
        layoutRect.right = locationRect.right - paddingLayout;
        layoutRect.top = locationRect.top + paddingLayout;
        layoutRect.bottom = locationRect.bottom - paddingLayout;

        replaceLayoutParams();

        if (this.layoutListener != null) {
            // The listener receives the caller's rect, not the copy.
            this.layoutListener.setLocationRect(locationRect);
        }
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOriImageUri(Uri oriImageUri) {
        this.oriImageUri = oriImageUri;
    }

    /**
     * Must follow setLocationRect, since it reads locationRect and writes into layoutRect. A
     * PaddedLayoutDraw gets half the padding, truncated, so a padding of 9 gives 4.
     */
    public void setPaddingLayout(float paddingLayout) {
        this.paddingLayout = paddingLayout;

        this.layoutRect.left = locationRect.left + paddingLayout;
        this.layoutRect.right = locationRect.right - paddingLayout;
        this.layoutRect.top = locationRect.top + paddingLayout;
        this.layoutRect.bottom = locationRect.bottom - paddingLayout;

        updateLayoutParams();

        if (this.layoutDraw != null && this.layoutDraw instanceof PaddedLayoutDraw) {
            ((PaddedLayoutDraw) this.layoutDraw).setLayoutPadding((int) (this.paddingLayout / 2));
        }
    }

    public void setPointerCount(int pointerCount) {
        this.pointerCount = pointerCount;
    }

    public void setSelectedLayoutListener(OnLayoutSelectedListener selectedLayoutListener) {
        this.selectedLayoutListener = selectedLayoutListener;
    }

    public void setmBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    public interface OnLayoutSelectedListener {
        void onLayoutSelected(LayoutImageView layoutImageView);
    }
}
