/*
 * Draws the selected entry's outline and round handles at its mapped corners in screen
 * coordinates, and hit-tests those same corners, so drawing and touch agree. Both recompute the
 * corners from the entry's draw matrix on every call.
 */
package stickerpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import stickeritem.StickerItem;
import textsticker.TextSticker;

/**
 * Frame and handles around the selected sticker: delete at the top-left corner, rotate/scale at
 * the bottom-right one, and edit at the top-right one for a text sticker.
 */
public class TransformPanel {

    public static final int HANDLE_NONE = 0;
    public static final int HANDLE_DELETE = 1;
    public static final int HANDLE_ROTATE = 2;
    public static final int HANDLE_EDIT = 3;

    /**
     * Only stored and read back; draw does not consult it.
     */
    private boolean panelVisible;
    private final float radius;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TransformPanel(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Handle radius of 12 dp: 36 px at density 3.
        radius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    public void setPanelVisible(boolean visible) {
        panelVisible = visible;
    }

    public boolean isPanelVisible() {
        return panelVisible;
    }

    private float[] corners(StickerItem entry) {
        // Corners in order top-left, top-right, bottom-right, bottom-left, so after mapping
        // p[0..1], p[2..3], p[4..5] and p[6..7] are those corners, turning with the sticker.
        float[] pts = {0, 0, entry.width, 0, entry.width, entry.height, 0, entry.height};
        entry.getDrawMatrix().mapPoints(pts);
        return pts;
    }

    public void draw(Canvas canvas, StickerItem entry) {
        float[] p = corners(entry);
        Path frame = new Path();
        frame.moveTo(p[0], p[1]);
        frame.lineTo(p[2], p[3]);
        frame.lineTo(p[4], p[5]);
        frame.lineTo(p[6], p[7]);
        frame.close();
        // The corners are already mapped, so this expects a canvas without the sticker's matrix
        // applied.
        canvas.drawPath(frame, framePaint);

        float r = radius / 2;
        // handlePaint keeps the default fill style, so handles are solid discs with markPaint's
        // white symbol over them.
        handlePaint.setColor(Color.rgb(0xe5, 0x39, 0x35));
        canvas.drawCircle(p[0], p[1], radius, handlePaint);
        canvas.drawLine(p[0] - r, p[1] - r, p[0] + r, p[1] + r, markPaint);
        canvas.drawLine(p[0] - r, p[1] + r, p[0] + r, p[1] - r, markPaint);

        handlePaint.setColor(Color.rgb(0x42, 0x85, 0xf4));
        canvas.drawCircle(p[4], p[5], radius, handlePaint);
        canvas.drawCircle(p[4], p[5], r, markPaint);

        if (entry.getSticker() instanceof TextSticker) {
            handlePaint.setColor(Color.rgb(0x43, 0xa0, 0x47));
            canvas.drawCircle(p[2], p[3], radius, handlePaint);
            canvas.drawLine(p[2] - r, p[3] + r, p[2] + r, p[3] - r, markPaint);
        }
    }

    /**
     * Which handle of entry's panel lies under (x, y).
     */
    public int hitHandle(StickerItem entry, float x, float y) {
        float[] p = corners(entry);
        // The touch area is 1.5 times the drawn radius: 18 dp, 54 px at density 3.
        float slop = radius * 1.5f;
        // Delete is tested first, so when a tiny sticker puts two corners within reach, delete
        // wins over rotate and edit.
        if (Math.hypot(x - p[0], y - p[1]) <= slop) {
            return HANDLE_DELETE;
        }
        if (Math.hypot(x - p[4], y - p[5]) <= slop) {
            return HANDLE_ROTATE;
        }
        if (entry.getSticker() instanceof TextSticker && Math.hypot(x - p[2], y - p[3]) <= slop) {
            return HANDLE_EDIT;
        }
        return HANDLE_NONE;
    }
}
