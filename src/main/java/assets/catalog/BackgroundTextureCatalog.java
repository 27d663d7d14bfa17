/*
 * Holds a fixed list of twelve background textures as asset-backed TextureItems. The list is
 * shared through a lazily created singleton and served by index through the ItemProvider
 * interface.
 */
package assets.catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import provider.ItemProvider;
import style.TextureItem;

public class BackgroundTextureCatalog implements ItemProvider {
    /**
     * Created on the first getInstance call and then kept; the context from that first call is the
     * one every item receives.
     */
    private static BackgroundTextureCatalog instance;
    private List<TextureItem> textures = new ArrayList<>();
    private Context context;

    private BackgroundTextureCatalog(Context context) {
        this.context = context;
        // The order here fixes each texture's index for getItem: text_01 is index 0 and text_12 is
        // index 11.
        textures.add(createTexture("bt_1", "text/bg_texture/text_01.jpg"));
        textures.add(createTexture("bt_2", "text/bg_texture/text_02.jpg"));
        textures.add(createTexture("bt_3", "text/bg_texture/text_03.jpg"));
        textures.add(createTexture("bt_4", "text/bg_texture/text_04.jpg"));
        textures.add(createTexture("bt_5", "text/bg_texture/text_05.jpg"));
        textures.add(createTexture("bt_6", "text/bg_texture/text_06.jpg"));
        textures.add(createTexture("bt_7", "text/bg_texture/text_07.jpg"));
        textures.add(createTexture("bt_8", "text/bg_texture/text_08.jpg"));
        textures.add(createTexture("bt_9", "text/bg_texture/text_09.jpg"));
        textures.add(createTexture("bt_10", "text/bg_texture/text_10.jpg"));
        textures.add(createTexture("bt_11", "text/bg_texture/text_11.jpg"));
        textures.add(createTexture("bt_12", "text/bg_texture/text_12.jpg"));
    }

    public static BackgroundTextureCatalog getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null) {
            instance = new BackgroundTextureCatalog(context);
        }
        return instance;
    }

    @Override
    public AssetItem getItem(int index) {
        // The index must be from 0 to getCount() - 1, or ArrayList throws
        // IndexOutOfBoundsException.
        return textures.get(index);
    }

    /**
     * Gives each texture the catalog's context and its asset path, and marks it asset-backed with
     * AssetType.ASSERT.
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
