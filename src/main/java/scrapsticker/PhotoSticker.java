/*
 * Draws a photo through the canvas matrix in layers: an optional drop shadow, then either the
 * photo clipped to a rounded rectangle with a border inside it, or, for a cut-out, a rim of
 * shifted alpha-mask copies under the photo. Mirror and flip act on every layer alike.
 */
package scrapsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import stickeritem.BaseItem;
import stickeritem.StickerItem;

/**
 * A scrapbook photo: round corners, a border, a drop shadow, mirror and flip. A cut-out photo
 * (one with a clip path) is already transparent outside the cut; its border and shadow follow its
 * opaque pixels, and it has a shadow only when the cut was closed (setClipShadow).
 */
public class PhotoSticker extends BaseItem {

    private Path clipPath;
    private boolean clipShadow;
    private float radius;
    private float strokeWidth;
    private int shadowSize;
    private boolean borderEnabled;
    private int borderColor = Color.WHITE;
    private boolean shadowEnabled = true;
    private boolean mirrored;
    private boolean flipped;
    private Uri uri;
    private StickerItem stickerItem;
    /**
     * Alpha-only copy of the bitmap that paints the cut-out's shadow and rim in one colour; built
     * in draw.
     */
    private Bitmap alphaMask;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PhotoSticker(Context context, int canvasWidth) {
        super(canvasWidth);
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

    public void setClipShadow(boolean clipShadow) {
        this.clipShadow = clipShadow;
    }

    public void setPhotoSelected(boolean selected) {
        setSelected(selected);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Shadow offset in screen pixels.
     */
    public void setShadowSize(int shadowSize) {
        this.shadowSize = shadowSize;
    }

    public void setBorderEnabled(boolean borderEnabled) {
        this.borderEnabled = borderEnabled;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void setStickerItem(StickerItem stickerItem) {
        this.stickerItem = stickerItem;
    }

    /**
     * Mirrors left-right; a second call undoes it.
     */
    public void flip() {
        mirrored = !mirrored;
    }

    /**
     * Turns upside down; a second call undoes it.
     */
    public void unflip() {
        flipped = !flipped;
    }

    /**
     * The turn of the canvas entry in degrees, counter-clockwise as on a y-up plane (the opposite
     * sign of Matrix.postRotate), in [-180, 180).
     */
    public float getDegree() {
        if (stickerItem == null) {
            return 0;
        }
        float[] v = new float[9];
        stickerItem.getRotateMatrix().getValues(v);
        // atan2 of the matrix's first column gives the turn as Matrix measures it, and negating
        // flips its sign: postRotate(90) leaves MSKEW_Y 1 and MSCALE_X 0, so this returns -90.
        return (float) -Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Rebuilt after setBitmap raises needRedraw, so the mask matches the current photo; a
        // rounded photo needs none.
        if (clipPath != null && (needRedraw || alphaMask == null)) {
            alphaMask = bitmap.extractAlpha();
        }
        needRedraw = false;
        float[] v = new float[9];
        matrix.getValues(v);
        // Length of the mapped x axis, which is the scale whatever the turn: a 90-degree turn at
        // scale 2 leaves MSCALE_X 0 and MSKEW_Y 2, giving 2.
        float scale = (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
        float w = getWidth();
        float h = getHeight();
        RectF rect = new RectF(0, 0, w, h);

        canvas.save();
        canvas.concat(matrix);
        // Applied before any layer, so shadow, border and rim are mirrored with the photo, the
        // shadow offset too.
        canvas.scale(mirrored ? -1 : 1, flipped ? -1 : 1, w / 2f, h / 2f);

        // Drawn first so the photo covers it; a cut-out has one only when its cut was closed.
        if (shadowEnabled && shadowSize > 0 && (clipPath == null || clipShadow)) {
            // Divided by the scale so the offset shows as shadowSize screen pixels: 10 at scale 2
            // draws 5 item units.
            float offset = scale > 0 ? shadowSize / scale : shadowSize;
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(Color.argb(0x60, 0, 0, 0));
            if (clipPath == null) {
                canvas.drawRoundRect(new RectF(offset, offset, w + offset, h + offset), radius, radius, shapePaint);
            } else {
                // An alpha-only bitmap is painted in the paint's colour, so the shadow follows the
                // cut-out's exact outline.
                canvas.drawBitmap(alphaMask, offset, offset, shapePaint);
            }
        }

        if (clipPath == null) {
            Path round = new Path();
            round.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(round);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            canvas.restore();
            if (borderEnabled && strokeWidth > 0) {
                shapePaint.setStyle(Paint.Style.STROKE);
                shapePaint.setStrokeWidth(strokeWidth);
                shapePaint.setColor(borderColor);
                // A stroke is centred on its path, so insetting by half the width keeps it inside
                // and cutting the radius by that half keeps corners concentric: width 4, radius 10
                // give inset 2, radius 8.
                float half = strokeWidth / 2f;
                float r = Math.max(0, radius - half);
                canvas.drawRoundRect(new RectF(half, half, w - half, h - half), r, r, shapePaint);
            }
        } else {
            if (borderEnabled && strokeWidth > 0) {
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setColor(borderColor);
                // Eight mask copies shifted strokeWidth along directions 45 degrees apart form a
                // rim about that thick; the photo drawn next covers the middle.
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI * i / 4;
                    canvas.drawBitmap(alphaMask, (float) (Math.cos(a) * strokeWidth), (float) (Math.sin(a) * strokeWidth), shapePaint);
                }
            }
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
        canvas.restore();
    }
}
