/*
 * Holds a fixed list of fifteen text-fill textures as asset-backed TextureItems. The list lives in
 * its own lazily created singleton, separate from the background textures, and is served by index
 * through ItemProvider.
 */
package assets.catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import provider.ItemProvider;
import style.TextureItem;

public class TextTextureCatalog implements ItemProvider {
    /**
     * Created on the first getInstance call; the context from that call is stored and handed to
     * every texture.
     */
    private static TextTextureCatalog instance;
    private List<TextureItem> textures = new ArrayList<>();
    private Context context;

    private TextTextureCatalog(Context context) {
        this.context = context;
        // The index order joins two file series: 01 to 07 become indexes 0 to 6, and text_01 to
        // text_08 become indexes 7 to 14.
        textures.add(createTexture("tt_1", "text/text_texture/01.jpg"));
        textures.add(createTexture("tt_2", "text/text_texture/02.jpg"));
        textures.add(createTexture("tt_3", "text/text_texture/03.jpg"));
        textures.add(createTexture("tt_4", "text/text_texture/04.jpg"));
        textures.add(createTexture("tt_5", "text/text_texture/05.jpg"));
        textures.add(createTexture("tt_6", "text/text_texture/06.jpg"));
        textures.add(createTexture("tt_7", "text/text_texture/07.jpg"));
        textures.add(createTexture("tt_8", "text/text_texture/text_01.jpg"));
        textures.add(createTexture("tt_9", "text/text_texture/text_02.jpg"));
        textures.add(createTexture("tt_10", "text/text_texture/text_03.jpg"));
        textures.add(createTexture("tt_11", "text/text_texture/text_04.jpg"));
        textures.add(createTexture("tt_12", "text/text_texture/text_05.jpg"));
        textures.add(createTexture("tt_13", "text/text_texture/text_06.jpg"));
        textures.add(createTexture("tt_14", "text/text_texture/text_07.jpg"));
        textures.add(createTexture("tt_15", "text/text_texture/text_08.jpg"));
    }

    public static TextTextureCatalog getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new TextTextureCatalog(context);
        }
        return instance;
    }

    @Override
    public AssetItem getItem(int index) {
        // Valid indexes run from 0 to getCount() - 1; any other index makes ArrayList throw
        // IndexOutOfBoundsException.
        return textures.get(index);
    }

    /**
     * Gives each texture the catalog's context, its asset path and the ASSERT asset type.
     */
    protected TextureItem createTexture(String id, String path) {
        TextureItem item = new TextureItem();
        item.setContext(context);
        item.setIconFileName(path);
        item.setIconType(AssetItem.AssetType.ASSERT);
        return item;
    }

    @Override
    public int getCount() {
        return textures.size();
    }


}
