/*
 * Lists the sticker canvas's events as default methods that do nothing, so a host overrides only
 * the ones it reacts to. Events about a whole canvas entry pass its StickerItem, events about the
 * drawn sticker pass its BaseItem, and the rest pass nothing.
 */
package stickerpanel;

import stickeritem.BaseItem;
import stickeritem.StickerItem;

/**
 * Events of the sticker canvas. Hosts override the ones they need.
 */
public interface StickerCallback {

    /** A finger went down on a sticker or on a handle. */
    default void onStickerTouchStart() {
    }

    /** A sticker was tapped (after onStickerSelectedItem). */
    default void onStickerSelected(BaseItem item) {
    }

    /** A sticker became the canvas's current one (touch down on it, or added). */
    default void onStickerSelectedItem(StickerItem entry) {
    }

    /** The current sticker was dragged, scaled or turned. */
    default void onStickerChanged(BaseItem item) {
    }

    /** A touch landed on no sticker; the selection is cleared right after. */
    default void onStickerFocusLost() {
    }

    /** The delete handle was tapped; the host removes the sticker (removeCurSticker). */
    default void onStickerRemoved() {
    }

    /** The edit handle was tapped, or a tapped text sticker was tapped again. */
    default void onTextStickerTapped() {
    }

    default void onStickerDoubleTapped() {
    }

    /** The last sticker was removed. */
    default void onStickerEmpty() {
    }
}
