package sticker;

import model.ListEntry;

/**
 * A catalogue sticker; its name is unique (asset path, or file name of a cut-out).
 */
public class StickerItem extends ListEntry {
}
