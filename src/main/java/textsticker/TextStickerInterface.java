/*
 * Callback for hosts; it receives the drawer of the sticker to edit.
 */
package textsticker;

import textdrawer.TextDrawer;

/**
 * A host that opens the text editor on an existing text sticker.
 */
public interface TextStickerInterface {
    void editTextSticker(TextDrawer textDrawer);
}
