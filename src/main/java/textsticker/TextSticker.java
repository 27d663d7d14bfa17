/*
 * Renders a TextDrawer into a bitmap and uses it as the sticker's image. The constructor renders
 * once; after that the owner calls refresh() whenever text or style change, and release() when
 * done.
 */
package textsticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import stickeritem.BaseItem;
import textdrawer.TextDrawer;

/**
 * A label on the sticker canvas: its bitmap is the TextDrawer's text with its style, with room
 * around it for the shadow and background.
 */
public class TextSticker extends BaseItem {

    private final TextDrawer textDrawer;

    public TextSticker(Context context, TextDrawer textDrawer, int canvasWidth) {
        super(canvasWidth);
        this.textDrawer = textDrawer;
        refresh();
    }

    public TextDrawer getTextDrawer() {
        return textDrawer;
    }

    /**
     * Renders the drawer again, after its text or style changed; the size follows the text.
     */
    public void refresh() {
        Rect block = textDrawer.measure();
        int margin = textDrawer.getMargin();
        // Margin on every side: a 200x50 block with margin 29 becomes a 258x108 bitmap, with the
        // text drawn at (29, 29).
        Bitmap rendered = Bitmap.createBitmap(block.width() + margin * 2,
                block.height() + margin * 2, Bitmap.Config.ARGB_8888);
        textDrawer.draw(new Canvas(rendered), margin, margin);
        Bitmap old = bitmap;
        // The new bitmap is installed before the old one is recycled, so the item is not left
        // holding a recycled bitmap.
        setBitmap(rendered);
        if (old != null && !old.isRecycled()) {
            old.recycle();
        }
    }

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
