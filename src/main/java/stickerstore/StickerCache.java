/*
 * Static hand-off between two screens with no locking; each name in pendingKeys is the key of its
 * sticker in stickerMap.
 */
package stickerstore;

import java.util.List;
import java.util.Map;

import sticker.StickerItem;

/**
 * Hands the stickers picked in a sticker screen to the editor that opened it: their names in pick
 * order and each name's sticker. The reader clears both after use.
 */
public final class StickerCache {

    public static List<String> pendingKeys;
    public static Map<String, StickerItem> stickerMap;

    private StickerCache() {
    }
}
