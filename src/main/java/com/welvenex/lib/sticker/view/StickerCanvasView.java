/*
 * Holds the stickers as a list whose order is the draw order, and tracks one selected entry shown
 * with a TransformPanel. Touch is a small state machine. ACTION_DOWN picks a panel handle, a
 * sticker or nothing; a second finger turns a drag into a pinch; moves change the selected entry's
 * translate, scale or rotate matrix; and an up without movement counts as a tap. Each change is
 * reported to the StickerCallback, which also carries out deletion. StickersRenderer draws the
 * same list both on screen and into getResultBitmap.
 */
package com.welvenex.lib.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import stickeritem.BaseItem;
import stickeritem.StickerItem;
import stickerpanel.StickerCallback;
import stickerpanel.TransformPanel;
import textsticker.TextSticker;

/**
 * The sticker layer: draws its stickers in list order (last on top) and lets the user select,
 * drag, pinch (scale and turn with two fingers), turn and scale with the corner handle, and
 * delete or edit with the panel's handles.
 */
public class StickerCanvasView extends View {

    /**
     * Gesture states are set in onDown and onTouchEvent. onMove ignores MODE_NONE, so a touch on
     * empty space, or a finger left after a pinch ends, does nothing.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_PINCH = 2;
    private static final int MODE_HANDLE = 3;

    private final List<StickerItem> stickers = new ArrayList<>();
    /**
     * May point to an entry no longer in the list after removeSticker; currentEntry filters out
     * that case for the panel and delete paths.
     */
    private StickerItem current;
    /**
     * Tap memory for onTap: the entry tapped last, and when.
     */
    private StickerItem lastTapped;
    private long lastTapTime;
    private StickerCallback callback;
    private TransformPanel transformPanel;
    private StickersRenderer renderer;
    private boolean use = true;
    /**
     * Defaults to false, so touches on empty space pass through until it is set.
     */
    private boolean touchResult;

    private int mode = MODE_NONE;
    private boolean moved;
    /**
     * Anchors of the running gesture: the last finger point for drags, and the last finger
     * distance and angle for pinch and handle. Each move updates them, so every step applies only
     * the change since the previous one.
     */
    private float lastX, lastY, lastDistance, lastAngle;
    /**
     * A drag starts only past this distance, so a slightly shaky tap still counts as a tap.
     */
    private final float touchSlop;

    public StickerCanvasView(Context context) {
        this(context, null);
    }

    public StickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initPanel();
    }

    /**
     * Calling this again replaces the panel and renderer, dropping the panel's visibility and any
     * pending redraw request.
     */
    public void initPanel() {
        transformPanel = new TransformPanel(getContext());
        renderer = new StickersRenderer();
    }

    public void setStickerCallBack(StickerCallback callback) {
        this.callback = callback;
    }

    /**
     * false: the layer only draws and ignores touches until a sticker is added.
     */
    public void setUse(boolean use) {
        this.use = use;
    }

    /**
     * Whether a touch that lands on no sticker is consumed; when false it goes to the views below.
     */
    public void setTouchResult(boolean touchResult) {
        this.touchResult = touchResult;
    }

    /**
     * Adding re-enables touch, and the new entry becomes the selection at the top of the z-order;
     * the panel's visibility is left as it was.
     */
    public void addSticker(BaseItem item, Matrix rotate, Matrix translate, Matrix scale) {
        StickerItem entry = new StickerItem(item, rotate, translate, scale);
        stickers.add(entry);
        use = true;
        select(entry);
        if (callback != null) {
            callback.onStickerSelectedItem(entry);
        }
        invalidate();
    }

    /**
     * Returns the list field itself. Changes made through it take effect at the next draw, which
     * the caller must request.
     */
    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    /**
     * -1 when the entry is not in the list.
     */
    public int indexOfSticker(StickerItem entry) {
        return stickers.indexOf(entry);
    }

    /**
     * Takes the entry out of the z-order; the selection is kept, so an entry inserted back stays
     * selected.
     */
    public void removeSticker(StickerItem entry) {
        stickers.remove(entry);
        invalidate();
    }

    public void insertSticker(StickerItem entry, int index) {
        // index must lie in 0..size, or ArrayList throws IndexOutOfBoundsException.
        stickers.add(index, entry);
        invalidate();
    }

    private StickerItem currentEntry() {
        return current != null && stickers.contains(current) ? current : null;
    }

    /**
     * The selected sticker, which delete and edit act on; null when none.
     */
    public BaseItem getCurRemoveSticker() {
        StickerItem entry = currentEntry();
        return entry != null ? entry.getSticker() : null;
    }

    /**
     * Nothing happens without a selection in the list. onStickerEmpty is reported only when this
     * removal empties the list.
     */
    public void removeCurSticker() {
        StickerItem entry = currentEntry();
        if (entry != null) {
            stickers.remove(entry);
            clearSelection();
            if (stickers.isEmpty() && callback != null) {
                callback.onStickerEmpty();
            }
        }
    }

    public void clearSelection() {
        if (current != null) {
            current.getSticker().setSelected(false);
        }
        current = null;
        // Forgetting the last tapped entry makes the next tap count as a first tap.
        lastTapped = null;
        transformPanel.setPanelVisible(false);
        invalidate();
    }

    /**
     * Gives the selected sticker a new item size, keeping its centre where it is.
     */
    public void resizeCurSticker(int width, int height) {
        StickerItem entry = currentEntry();
        if (entry != null) {
            // Example: resizing 200 by 100 to 100 by 50 moves the translate matrix by 50 and 25,
            // half of each shrink.
            entry.getTranslateMatrix().postTranslate((entry.width - width) / 2f, (entry.height - height) / 2f);
            entry.width = width;
            entry.height = height;
            invalidate();
        }
    }

    public TransformPanel getImageTransformPanel() {
        return transformPanel;
    }

    public void setPanelVisible(boolean visible) {
        transformPanel.setPanelVisible(visible);
        invalidate();
    }

    public boolean getPanelVisible() {
        return transformPanel.isPanelVisible();
    }

    public void notifyStickersChanged() {
        // Every sticker rebuilds its cached rendering at the next draw, after which the flag
        // resets.
        renderer.setNeedsRedraw(true);
        invalidate();
    }

    public StickersRenderer getStickersRenderer() {
        return renderer;
    }

    /**
     * The stickers alone at the view's size on a transparent bitmap; the caller recycles it.
     */
    public Bitmap getResultBitmap() {
        // Drawn without the panel. Width and height must be positive, and createBitmap rejects a
        // zero size, so this fails before the view is laid out.
        Bitmap result = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        renderer.draw(new Canvas(result), stickers);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas, stickers);
        StickerItem entry = currentEntry();
        // The panel is drawn last, over all stickers, and only for a selection still in the list.
        if (entry != null && transformPanel.isPanelVisible()) {
            transformPanel.draw(canvas, entry);
        }
    }

    private void select(StickerItem entry) {
        // The previous selection is cleared first; reselecting the same entry keeps it selected.
        if (current != null && current != entry) {
            current.getSticker().setSelected(false);
        }
        current = entry;
        entry.getSticker().setSelected(true);
    }

    /**
     * Tests from the top of the z-order down, so the topmost sticker under the finger wins. The
     * point is mapped back into the item's own coordinates and checked against 0..width and
     * 0..height. A matrix that cannot be inverted, such as one scaled to zero, is skipped.
     * Example: for a 100 by 50 sticker only translated by 20, 30, a touch at 70, 60 maps to 50,
     * 30, which is inside.
     */
    private StickerItem findStickerAt(float x, float y) {
        Matrix inverse = new Matrix();
        float[] pt = new float[2];
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem entry = stickers.get(i);
            if (entry.getDrawMatrix().invert(inverse)) {
                pt[0] = x;
                pt[1] = y;
                inverse.mapPoints(pt);
                if (pt[0] >= 0 && pt[1] >= 0 && pt[0] <= entry.width && pt[1] <= entry.height) {
                    return entry;
                }
            }
        }
        return null;
    }

    private float[] centreOf(StickerItem entry) {
        // The centre of the item box, mapped to the screen through the draw matrix.
        float[] c = {entry.width / 2f, entry.height / 2f};
        entry.getDrawMatrix().mapPoints(c);
        return c;
    }

    /**
     * Scales by factor and turns by degrees about the sticker's centre on screen.
     */
    private void transformCurrent(float factor, float degrees) {
        // Uses current directly; onMove reaches here only when a selection exists.
        StickerItem entry = current;
        float[] origin = {0, 0};
        entry.getScaleMatrix().mapPoints(origin);
        // Scaling about the point to which the scale matrix sends 0,0 keeps that point fixed, so
        // steps multiply without drifting: two steps of 1.2 give 1.44. The turn is added to the
        // rotate matrix about its own origin.
        entry.getScaleMatrix().postScale(factor, factor, origin[0], origin[1]);
        entry.getRotateMatrix().postRotate(degrees);
    }

    private static float distance(MotionEvent e) {
        // Callers check that at least two pointers are down.
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(MotionEvent e) {
        // The angle in degrees, from -180 to 180, of the line from the first pointer to the
        // second.
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }

    private void changed() {
        // Marking moved stops the following ACTION_UP from counting as a tap. current must be set,
        // because the callback reads its sticker.
        moved = true;
        invalidate();
        if (callback != null) {
            callback.onStickerChanged(current.getSticker());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!use) {
            // Returning false on ACTION_DOWN means Android sends no further events of that gesture
            // to this view.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(x, y);
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only an existing drag becomes a pinch, so a second finger during a handle drag
                // or on empty space is ignored. Distance and angle are taken now so the first move
                // does not jump.
                if (current != null && mode == MODE_DRAG && event.getPointerCount() >= 2) {
                    mode = MODE_PINCH;
                    lastDistance = distance(event);
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                onMove(event, x, y);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == MODE_PINCH) {
                    // A pinch ends at NONE rather than back at DRAG, so the remaining finger moves
                    // nothing until the next ACTION_DOWN. Otherwise the drag would jump from the
                    // stale lastX and lastY.
                    mode = MODE_NONE;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a drag that never passed the slop is a tap; pinch and handle gestures never
                // are.
                if (mode == MODE_DRAG && !moved && current != null) {
                    onTap(event.getEventTime());
                }
                mode = MODE_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(float x, float y) {
        // Each gesture starts clean, whatever the previous one left behind.
        mode = MODE_NONE;
        moved = false;
        lastX = x;
        lastY = y;
        StickerItem entry = currentEntry();
        // Handles are tested before stickers, so a handle wins over any sticker beneath it, even
        // outside the selected box.
        if (entry != null && transformPanel.isPanelVisible()) {
            int handle = transformPanel.hitHandle(entry, x, y);
            // Delete only reports here and removes nothing; removeCurSticker does the removal when
            // called.
            if (handle == TransformPanel.HANDLE_DELETE) {
                if (callback != null) {
                    callback.onStickerRemoved();
                }
                invalidate();
                return true;
            } else if (handle == TransformPanel.HANDLE_EDIT) {
                if (callback != null) {
                    callback.onTextStickerTapped();
                }
                return true;
            } else if (handle == TransformPanel.HANDLE_ROTATE) {
                // Records the finger's distance and angle from the sticker's centre as the
                // reference for the first move.
                float[] c = centreOf(entry);
                lastDistance = (float) Math.hypot(x - c[0], y - c[1]);
                lastAngle = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
                mode = MODE_HANDLE;
                if (callback != null) {
                    callback.onStickerTouchStart();
                }
                return true;
            }
        }
        StickerItem hit = findStickerAt(x, y);
        // A touch on empty space drops the selection and returns touchResult; when that is false,
        // the gesture's later events go to the views below.
        if (hit == null) {
            if (callback != null) {
                callback.onStickerFocusLost();
            }
            clearSelection();
            return touchResult;
        }
        if (callback != null) {
            callback.onStickerTouchStart();
        }
        select(hit);
        // Panel visibility follows the touched sticker's own flag.
        transformPanel.setPanelVisible(hit.getSticker().isPanelVisible());
        if (callback != null) {
            callback.onStickerSelectedItem(hit);
        }
        mode = MODE_DRAG;
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event, float x, float y) {
        if (current == null) {
            return;
        }
        if (mode == MODE_DRAG) {
            float dx = x - lastX;
            float dy = y - lastY;
            // Until the slop is passed, lastX and lastY stay at the down point, so the first real
            // move applies the whole distance. Example with slop 8: a 5 px move is ignored, and a
            // later 10 px one moves the sticker 10 px.
            if (!moved && Math.hypot(dx, dy) < touchSlop) {
                return;
            }
            current.getTranslateMatrix().postTranslate(dx, dy);
            lastX = x;
            lastY = y;
            changed();
        } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
            float d = distance(event);
            float a = angle(event);
            // The factor is the ratio of the finger spreads and the turn is the change in angle. A
            // spread going from 100 to 120 with the angle going from 10 to 25 scales by 1.2 and
            // turns 15 degrees. A zero spread is skipped but still becomes the new reference.
            if (lastDistance > 0) {
                transformCurrent(d / lastDistance, a - lastAngle);
            }
            lastDistance = d;
            lastAngle = a;
            changed();
        } else if (mode == MODE_HANDLE) {
            // The centre is recomputed on each move because the last step may have moved it. The d
            // > 0 test avoids a zero scale when the finger sits on the centre.
            float[] c = centreOf(current);
            float d = (float) Math.hypot(x - c[0], y - c[1]);
            float a = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]));
            if (lastDistance > 0 && d > 0) {
                transformCurrent(d / lastDistance, a - lastAngle);
            }
            lastDistance = d;
            lastAngle = a;
            changed();
        }
    }

    /**
     * A tap on a sticker reports it selected; a tap on a text sticker whose tap was already
     * reported asks for its editor instead. A second tap within the double-tap time also reports
     * the double tap.
     */
    private void onTap(long time) {
        StickerItem entry = current;
        // again means the same entry was tapped last, with no clearSelection in between.
        boolean again = entry == lastTapped;
        // The double tap is decided before the callbacks run, since they may change the selection.
        boolean doubleTap = again && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        if (callback != null) {
            if (again && entry.getSticker() instanceof TextSticker) {
                callback.onTextStickerTapped();
            } else {
                callback.onStickerSelected(entry.getSticker());
            }
        }
        // If the callback cleared or changed the selection, the tap memory is dropped so the next
        // tap starts fresh.
        lastTapped = current == entry ? entry : null;
        lastTapTime = time;
        if (doubleTap && callback != null) {
            callback.onStickerDoubleTapped();
        }
    }

    /**
     * Draws all stickers in z-order. setNeedsRedraw(true) makes every sticker rebuild its cached
     * rendering at the next draw.
     */
    public class StickersRenderer {

        private boolean needsRedraw;

        public void setNeedsRedraw(boolean needsRedraw) {
            this.needsRedraw = needsRedraw;
        }

        void draw(Canvas canvas, List<StickerItem> items) {
            for (StickerItem entry : items) {
                // The flag applies to every sticker in this pass and is then reset, whether the
                // pass draws on screen or into getResultBitmap.
                if (needsRedraw) {
                    entry.getSticker().needRedraw = true;
                }
                entry.getSticker().draw(canvas, entry.getDrawMatrix());
            }
            needsRedraw = false;
        }
    }
}
