/*
 * Inherits all sticker drawing and touch handling from StickerCanvasView unchanged, passing the
 * layout attributes through.
 */
package com.welvenex.lib.sticker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sticker layer as the layouts name it.
 */
public class MyStickerCanvasView extends StickerCanvasView {

    public MyStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
