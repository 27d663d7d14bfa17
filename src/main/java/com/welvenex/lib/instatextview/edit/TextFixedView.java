/*
 * Keeps an EditText's editing machinery (input, selection and key handling) but replaces its
 * drawing. The text lives in a TextDrawer that onDraw paints centred in the view, and the platform
 * caret is hidden in favour of a BlinkCursor. Text changes flow one way, from the EditText into
 * the drawer through onTextChanged; selection and size changes reposition the caret. The rectangle
 * helpers compute each character's box from the drawer's paint, line spacing and alignment.
 * Without a drawer the view draws nothing and the style setters do nothing.
 */
package com.welvenex.lib.instatextview.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import app.editor.cursor.BlinkCursor;
import app.editor.cursor.TouchSelector;
import textdrawer.TextDrawer;
import textdrawer.TextEffect;

/**
 * The text editor's preview: typing goes into the bound TextDrawer, which this view draws centred
 * with its own caret (BlinkCursor); a touch moves the caret to the nearest character
 * (TouchSelector). Style setters write into the drawer.
 */
public class TextFixedView extends EditText {

    private TextDrawer textDrawer;
    private BlinkCursor cursor;
    private TouchSelector touchSelector;
    private boolean showCaretFlag;

    public TextFixedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No background and no platform caret, since onDraw paints neither; the BlinkCursor draws
        // the caret instead.
        setBackground(null);
        setCursorVisible(false);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        cursor = new BlinkCursor(this);
        touchSelector = new TouchSelector(this);
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Binds the drawer (its text becomes this view's text, caret at the end); null detaches.
     */
    public void setTextDrawer(TextDrawer drawer) {
        // The drawer is assigned before setText because setText calls back into onTextChanged,
        // which writes the text into textDrawer. setSelection then triggers onSelectionChanged,
        // which places the caret at the end.
        textDrawer = drawer;
        if (drawer != null) {
            String text = drawer.getText() == null ? "" : drawer.getText();
            setText(text);
            setSelection(text.length());
        }
        invalidate();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Every edit replaces the drawer's whole text, so the drawer always holds exactly what the
        // EditText holds.
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (textDrawer != null) {
            textDrawer.setText(text.toString());
            invalidate();
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        placeCursor();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeCursor();
    }

    /**
     * The null check on cursor matters: EditText's constructor can report selection and size
     * changes before this class assigns its fields.
     */
    private void placeCursor() {
        if (cursor == null || textDrawer == null) {
            return;
        }
        // An empty text has no character to sit after, so the caret is centred in the view.
        // Otherwise it follows the selection start; getSelectionStart returns -1 with no
        // selection, which is clamped to 0.
        if (length() == 0) {
            cursor.centerCursor(getWidth(), getHeight());
            invalidate();
        } else {
            cursor.moveCursor(Math.max(0, getSelectionStart()));
        }
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (textDrawer != null) {
            textDrawer.setTextColor(color);
            invalidate();
        }
    }

    public void setTextAlpha(int alpha) {
        if (textDrawer != null) {
            textDrawer.setTextAlpha(alpha);
            invalidate();
        }
    }

    public void setBgAlpha(int alpha) {
        if (textDrawer != null) {
            textDrawer.setBgAlpha(alpha);
            invalidate();
        }
    }

    public void clearBackground() {
        if (textDrawer != null) {
            textDrawer.setBackgroundEffect(null);
            invalidate();
        }
    }

    /**
     * The first effect is drawn behind the text; the editor passes no others.
     */
    public void setEffects(TextEffect background, TextEffect e2, TextEffect e3, TextEffect e4, TextEffect e5) {
        if (textDrawer != null) {
            textDrawer.setBackgroundEffect(background);
            invalidate();
        }
    }

    public void setShaderBitmap(Bitmap bitmap) {
        if (textDrawer != null) {
            textDrawer.setShaderBitmap(bitmap);
            invalidate();
        }
    }

    /**
     * Alignment and typeface change where characters are drawn, so the caret is repositioned too.
     */
    public void setTextAlign(TextDrawer.TextAlign align) {
        if (textDrawer != null) {
            textDrawer.setTextAlign(align);
            placeCursor();
            invalidate();
        }
    }

    public TextDrawer.TextAlign getTextAlign() {
        return textDrawer != null ? textDrawer.getTextAlign() : TextDrawer.TextAlign.LEFT;
    }

    public void setPaintShadowLayer(TextDrawer.ShadowType type) {
        if (textDrawer != null) {
            textDrawer.setShadowType(type);
            invalidate();
        }
    }

    public void setTextTypeface(Typeface typeface) {
        if (textDrawer != null) {
            textDrawer.setTypeface(typeface);
            placeCursor();
            invalidate();
        }
    }

    public boolean isShowCaretFlag() {
        return showCaretFlag;
    }

    /**
     * cursor is always set by the constructor, so this can be called before a drawer is bound.
     */
    public void setShowCaretFlag(boolean show) {
        showCaretFlag = show;
        cursor.setShown(show);
        if (show) {
            cursor.startBlink();
        } else {
            cursor.stopBlink();
        }
    }

    public void onShow() {
        // Resumes blinking only if the caret is meant to show; onHide stops it regardless of the
        // flag.
        if (showCaretFlag) {
            cursor.startBlink();
        }
    }

    public void onHide() {
        cursor.stopBlink();
    }

    public String[] getTextLines() {
        // With no drawer, these fallbacks return one empty line and the view's own paint, so
        // callers need no null checks.
        return textDrawer != null ? textDrawer.getTextLines() : new String[]{""};
    }

    public Paint getTextPaint() {
        return textDrawer != null ? textDrawer.getPaint() : getPaint();
    }

    /**
     * The text block's size, at the origin.
     */
    public Rect getContentRects() {
        return textDrawer != null ? textDrawer.measure() : new Rect();
    }

    /**
     * Where the text block is drawn in this view: centred.
     */
    public RectF getProperRect() {
        // Example: a view of 400 by 200 and a block of 300 by 100 give left 50 and top 50.
        Rect block = getContentRects();
        float left = (getWidth() - block.width()) / 2f;
        float top = (getHeight() - block.height()) / 2f;
        return new RectF(left, top, left + block.width(), top + block.height());
    }

    /**
     * Each character's box (glyph height, advance width) placed where it is drawn in the block,
     * characters of all lines in order; the line breaks have none.
     */
    public Rect[] getDrawTextRects() {
        return charRects(true);
    }

    /**
     * The same boxes relative to each character's own pen position and baseline.
     */
    public Rect[] getBoundsTextRects() {
        return charRects(false);
    }

    /**
     * Each line's start depends on alignment: with block width 200 and line width 120, CENTER
     * starts at 40 and RIGHT at 80. Baselines are lineHeight apart, the first at -ascent below the
     * top, since ascent is negative.
     */
    private Rect[] charRects(boolean placed) {
        List<Rect> rects = new ArrayList<>();
        if (textDrawer == null) {
            return new Rect[0];
        }
        Paint paint = textDrawer.getPaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = paint.getFontSpacing() + textDrawer.getLineSpacing();
        int blockWidth = getContentRects().width();
        String[] lines = getTextLines();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            float lineWidth = paint.measureText(line);
            float x = 0;
            if (textDrawer.getTextAlign() == TextDrawer.TextAlign.CENTER) {
                x = (blockWidth - lineWidth) / 2f;
            } else if (textDrawer.getTextAlign() == TextDrawer.TextAlign.RIGHT) {
                x = blockWidth - lineWidth;
            }
            float baseline = i * lineHeight - fm.ascent;
            for (int j = 0; j < line.length(); j++) {
                Rect bounds = new Rect();
                paint.getTextBounds(line, j, j + 1, bounds);
                int advance = Math.round(paint.measureText(line, j, j + 1));
                // Height comes from the glyph's own bounds and width from its rounded advance, so
                // neighbouring boxes touch without gaps.
                Rect rect = new Rect(bounds.left, bounds.top, bounds.left + advance, bounds.bottom);
                if (placed) {
                    // Shifted right by the width of the characters before it on the line, and down
                    // to the line's baseline.
                    rect.offset(Math.round(x + paint.measureText(line, 0, j)), Math.round(baseline));
                }
                rects.add(rect);
            }
        }
        return rects.toArray(new Rect[0]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a drawer the normal EditText touch handling applies; with one, TouchSelector
        // consumes every event.
        if (textDrawer == null) {
            return super.onTouchEvent(event);
        }
        return touchSelector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is never called, so EditText's own text is not painted.
        if (textDrawer == null) {
            return;
        }
        canvas.save();
        // The canvas is moved by the view's scroll so the block and caret stay fixed when EditText
        // scrolls its content.
        canvas.translate(getScrollX(), getScrollY());
        RectF block = getProperRect();
        textDrawer.draw(canvas, block.left, block.top);
        cursor.drawCursor(canvas);
        canvas.restore();
    }
}
