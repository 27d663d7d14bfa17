/*
 * Keeps a cut-out overlay the same size as the image as it is displayed on screen, with both
 * centered in this frame. After a 300 ms delay, and again each time a new bitmap arrives through
 * setEditBitmap, it reads the image view's matrix to work out the displayed width and height. It
 * resizes both children to that size and tells the overlay how far the image sits from the frame's
 * edge. getResultBitmap hands the bitmap, matrix and view size to the overlay and caches the
 * overlay's path, so getPath returns null until it has run once.
 */
package com.welvenex.cutoutlayout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.welvenex.cutoutlayout.view.CutoutView;
import com.welvenex.eidstorymaker.R;

public class CutoutLayout extends FrameLayout {
    private View progressBackground;
    private ProgressBar progressBar;
    private CutoutView cutoutView;
    private ImageView editImage;
    private Bitmap editBitmap;
    private Path cutoutPath;
    private Runnable fitRunnable;

    /**
     * Displayed image size in pixels, written by updateLayoutSize; it equals the frame's own size
     * while the image view has no drawable.
     */
    public int imageWidth, imageHeight;

    public CutoutLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated children become direct children of this frame, and
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.layout_cutout, this, true);
        editImage = (ImageView) findViewById(R.id.img_edit);
        cutoutView = (CutoutView) findViewById(R.id.cutout_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBackground = findViewById(R.id.bg_progressbar);
        // Wait for layout so the displayed image size is known, then center the cutout view on it
        new Handler().postDelayed(fitRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs first, so imageWidth and imageHeight hold the displayed size before the
                // offset is derived from them.
                updateLayoutSize();
                float offset = 0;
                // When the image fills the height, the spare space is left and right, so the
                // offset is horizontal. For example, a layout 1080
                // wide with an image 810 wide gives (1080 - 810) / 2 = 135.
                if (getHeight() == imageHeight) {
                    offset = (getWidth() - imageWidth) / 2.0F;
                    cutoutView.setOffset(true, offset, 0);
                } else {
                    // Otherwise the image fills the width and the spare space is above and below;
                    // a frame 1920 high with an image 1440 high gives (1920 - 1440) / 2 = 240.
                    offset = (getHeight() - imageHeight) / 2.0F;
                    cutoutView.setOffset(false, 0, offset);
                }
            }
        }, 300);
    }

    private void updateLayoutSize() {
        // The frame's own size is the fallback when there is no drawable to measure.
        imageWidth = getWidth();
        imageHeight = getHeight();
        if (editImage != null && editImage.getDrawable() != null) {
            // Drawable bounds give the unscaled size of the image before the view's matrix is
            // applied.
            int imageOriginalWidth = editImage.getDrawable().getBounds().width();
            int imageOriginalHeight = editImage.getDrawable().getBounds().height();
            float[] matrixValues = new float[10];
            Matrix imageMatrix = editImage.getImageMatrix();
            imageMatrix.getValues(matrixValues);
            // The scale entries of the image matrix turn the bitmap size into the shown size; a
            // 1000 x 800 bitmap at scale 1.08 gives 1080 x 864, truncated to int.
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            imageWidth = (int) (imageOriginalWidth * scaleX);
            imageHeight = (int) (imageOriginalHeight * scaleY);
        }
        // One params object serves both views, so the overlay gets exactly the image's size and
        // centering and lies over it.
        LayoutParams layoutParams = new LayoutParams(imageWidth, imageHeight);
        layoutParams.gravity = Gravity.CENTER;
        cutoutView.setLayoutParams(layoutParams);
        editImage.setLayoutParams(layoutParams);
    }

    public boolean isCutoutReady() {
        // With no overlay view this reports ready, so callers are not blocked.
        if (cutoutView != null) {
            return cutoutView.isReady();
        }
        return true;
    }

    public boolean isCutoutClosed() {
        return cutoutView.isClosed();
    }

    public void setCutoutBitmap(Bitmap cutoutBitmap, int cutoutType) {
        cutoutView.setShapeBitmap(cutoutBitmap, cutoutType);
    }

    public Path getPath() {
        return cutoutPath;
    }

    public Bitmap getResultBitmap() {
        // With no bitmap set, this returns a blank 20 x 20 ARGB_8888 bitmap instead of null, and
        // the cached path is left unchanged.
        if (editBitmap == null) {
            return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        }
        Bitmap bitmap = cutoutView.createResultBitmap(editBitmap, editImage.getImageMatrix(), editImage.getWidth(), editImage.getHeight());
        // The path is read after createResultBitmap, and getPath returns this cached value until
        // the next call.
        cutoutPath = cutoutView.getPath();
        return bitmap;
    }

    public void setDraw(boolean draw) {
        cutoutView.setDraw(draw);
    }

    public void setEditBitmap(Bitmap bitmap) {
        // The previous bitmap is recycled before it is replaced, so a caller must not keep drawing
        // a bitmap it passed in earlier.
        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
        editBitmap = bitmap;
        editImage.setImageBitmap(bitmap);
        // The image may arrive after the first fit; fit the overlay to it again.
        postDelayed(fitRunnable, 300);
    }

    public void setMaskBitmap(Bitmap textureBitmap) {
        cutoutView.setMaskBitmap(textureBitmap);
    }

    public void setOnPointerMoveListener(CutoutView.OnPointerMoveListener listener) {
        if (cutoutView != null) {
            cutoutView.setOnPointerMoveListener(listener);
        }
    }
}
