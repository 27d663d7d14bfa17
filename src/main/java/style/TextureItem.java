package style;

import model.AssetItem;

/**
 * A texture asset, loaded from its icon path by getBitmap().
 */
public class TextureItem extends AssetItem {
}
