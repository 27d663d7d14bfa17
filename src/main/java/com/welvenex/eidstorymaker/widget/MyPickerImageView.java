/*
 * Media-picker thumbnail that, when selected, draws a translucent tint and its number centred on
 * top. It also holds the item's uri and number for callers to set and read.
 */
package com.welvenex.eidstorymaker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;

import vn.tungdx.mediapicker.widget.PickerImageView;

public class MyPickerImageView extends PickerImageView {

    private Paint paint = new Paint();

    private Rect bounds;

    private Uri uri;

    private int number;

    public MyPickerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        bounds = new Rect();
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        if (isSelected()) {
            canvas.drawColor(Color.parseColor("#994285F4"));
            // The text height follows the view: half its width.
            paint.setTextSize(getWidth() / 2);

            String s = "" + number;
            // getTextBounds returns the glyph box relative to the baseline origin, so its left and
            // top are subtracted to centre the digits. For example, width 200, a box 40 wide and
            // left 2 give x = 80 - 2 = 78.
            paint.getTextBounds(s, 0, s.length(), bounds);
            canvas.drawText("" + number, (getWidth() - bounds.width()) / 2 - bounds.left, (getHeight() - bounds.height()) / 2 - bounds.top, paint);
        }
    }

    public int getNumber() {
        return number;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Only stores the number; the overlay shows it on the next draw.
     */
    public void setNumber(int number) {
        this.number = number;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
