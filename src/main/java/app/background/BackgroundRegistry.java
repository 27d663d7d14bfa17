/*
 * Builds a fixed catalogue of 167 background entries, made of solid colours and asset images, and
 * serves it as one flat list and also by category. The private constructor fills allItems through
 * the create* factories in a set order. It then copies each entry into the list for its
 * BackgroundType by scanning allItems once per category, so every category list keeps the flat
 * order. getInstance keeps one shared registry, so the catalogue is built once and keeps the
 * Context from the first call. Lookups by flat index, category position, id or at random only read
 * these lists, and no shown method changes them after construction.
 */
package app.background;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.AssetItem;
import model.AssetItem.AssetType;
import config.FeatureFlags;
import provider.ItemProvider;

/**
 * getItem and getCount serve the ItemProvider contract over the flat list. countOf, getItemOf and
 * indexOf work per category and switch on a BackgroundType, so a null type throws
 * NullPointerException, as Java does for a switch on a null enum.
 */
public class BackgroundRegistry implements ItemProvider {
    /**
     * Shared registry set by the first getInstance call; it stays null until then.
     */
    private static BackgroundRegistry instance;
    /**
     * Holds the 21 entries typed COLOR: five solid colours first, then sixteen image entries. Like
     * every category list, it holds the same objects as allItems in allItems order and is filled
     * only by the constructor loops.
     */
    private List<AssetItem> colorItems = new ArrayList();
    /**
     * Context from the first getInstance call. The factories hand it to every item they create, so
     * all items share this one Context.
     */
    private Context context;
    private List<AssetItem> halloweenItems = new ArrayList();
    private List<AssetItem> christmasItems = new ArrayList();
    private List<AssetItem> imageItems = new ArrayList();
    private List<AssetItem> kimoItems = new ArrayList();
    private List<AssetItem> loveItems = new ArrayList();
    private List<AssetItem> mouthItems = new ArrayList();
    /**
     * Flat catalogue in insertion order, with 167 entries once built. getItem and randomItem index
     * straight into it, so moving or inserting a constructor line changes which entry a given
     * index returns.
     */
    private List<AssetItem> allItems = new ArrayList();
    private List<AssetItem> rushItems = new ArrayList();
    private List<AssetItem> textureItems = new ArrayList();
    private List<AssetItem> tileItems = new ArrayList();
    private List<AssetItem> triangleItems = new ArrayList();
    private List<AssetItem> watercolorItems = new ArrayList();

    /**
     * Creates the registry on the first call and returns that same object on every later call. A
     * later call's context argument is never used, so items always hold the Context passed first.
     */
    public static BackgroundRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new BackgroundRegistry(context);
        }
        return instance;
    }

    /**
     * Every allItems.add must run before the bucketing loops below. The loops read allItems only
     * once, so an entry added after them would be reachable by flat index and id but would be in
     * no category list.
     */
    private BackgroundRegistry(Context context) {
        this.context = context;
        // Index 0 of allItems, the only IMAGE entry, so countOf(IMAGE) is 1. It goes through
        // createItem, so its label is null. Its full-image path is an empty string. randomItem
        // never returns it because random picks start at index 1.
        this.allItems.add(createItem("bg_blur", "backgrounds/icon/blur.png", "", BackgroundType.IMAGE));
        // Solid colours go through createTypedColorItem and carry a colour int instead of file
        // paths. Color.parseColor throws IllegalArgumentException for a malformed hex string, and
        // that would abort building the whole registry.
        this.allItems.add(createTypedColorItem("C1", "C1", Color.WHITE, BackgroundType.COLOR));
        this.allItems.add(createTypedColorItem("C2", "C2", Color.parseColor("#373737"), BackgroundType.COLOR));
        this.allItems.add(createTypedColorItem("C3", "C3", Color.parseColor("#4285f4"), BackgroundType.COLOR));
        this.allItems.add(createTypedColorItem("C4", "C4", Color.parseColor("#FF4081"), BackgroundType.COLOR));
        this.allItems.add(createTypedColorItem("C5", "C5", Color.parseColor("#f8e71c"), BackgroundType.COLOR));
        // These sixteen entries are typed COLOR but backed by images. COLOR is neither in
        // createTypedItem's tiled list nor MAGBG, so each becomes a plain CollageItem from
        // createImageItem, with separate icon and full-image files and an explicit label.
        this.allItems.add(createTypedItem("C6", "C6", "backgrounds/icon/img_bg_4.jpg", "backgrounds/image/img_bg_4.jpg", BackgroundType.COLOR));
        // From here to the C15 entry, ids and labels do not match. This entry has id C16 but label
        // C7. Labels run C1 to C21 in list order, while ids follow the image file numbering.
        // findById goes by id, so findById("C7") returns the entry labelled C13.
        this.allItems.add(createTypedItem("C16", "C7", "backgrounds/icon/img_bg_11.jpg", "backgrounds/image/img_bg_11.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C17", "C8", "backgrounds/icon/img_bg_12.jpg", "backgrounds/image/img_bg_12.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C18", "C9", "backgrounds/icon/img_bg_13.jpg", "backgrounds/image/img_bg_13.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C19", "C10", "backgrounds/icon/img_bg_14.jpg", "backgrounds/image/img_bg_14.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C20", "C11", "backgrounds/icon/img_bg_15.jpg", "backgrounds/image/img_bg_15.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C21", "C12", "backgrounds/icon/img_bg_16.jpg", "backgrounds/image/img_bg_16.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C7", "C13", "backgrounds/icon/img_bg_5.jpg", "backgrounds/image/img_bg_5.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C8", "C14", "backgrounds/icon/img_bg_6.jpg", "backgrounds/image/img_bg_6.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C9", "C15", "backgrounds/icon/img_bg_7.jpg", "backgrounds/image/img_bg_7.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C10", "C16", "backgrounds/icon/img_bg_8.jpg", "backgrounds/image/img_bg_8.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C11", "C17", "backgrounds/icon/img_bg_9.jpg", "backgrounds/image/img_bg_9.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C12", "C18", "backgrounds/icon/img_bg_1.jpg", "backgrounds/image/img_bg_1.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C13", "C19", "backgrounds/icon/img_bg_2.jpg", "backgrounds/image/img_bg_2.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C14", "C20", "backgrounds/icon/img_bg_3.jpg", "backgrounds/image/img_bg_3.jpg", BackgroundType.COLOR));
        this.allItems.add(createTypedItem("C15", "C21", "backgrounds/icon/img_bg_10.jpg", "backgrounds/image/img_bg_10.jpg", BackgroundType.COLOR));
        // createItem passes a null label, so these and all later entries have no label. HALLOWEEN
        // is in createTypedItem's tiled list, so each is a TiledPortraitItem. For the seasonal,
        // love, watercolor, kimo, rush and triangle groups, the icon file also serves as the full
        // image.
        this.allItems.add(createItem("H1", "backgrounds/halloween/icon/halloween_icon_01.jpg", "backgrounds/halloween/icon/halloween_icon_01.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H2", "backgrounds/halloween/icon/halloween_icon_02.jpg", "backgrounds/halloween/icon/halloween_icon_02.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H3", "backgrounds/halloween/icon/halloween_icon_03.jpg", "backgrounds/halloween/icon/halloween_icon_03.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H4", "backgrounds/halloween/icon/halloween_icon_04.jpg", "backgrounds/halloween/icon/halloween_icon_04.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H5", "backgrounds/halloween/icon/halloween_icon_05.jpg", "backgrounds/halloween/icon/halloween_icon_05.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H6", "backgrounds/halloween/icon/halloween_icon_06.jpg", "backgrounds/halloween/icon/halloween_icon_06.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H7", "backgrounds/halloween/icon/halloween_icon_07.jpg", "backgrounds/halloween/icon/halloween_icon_07.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H8", "backgrounds/halloween/icon/halloween_icon_08.jpg", "backgrounds/halloween/icon/halloween_icon_08.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H9", "backgrounds/halloween/icon/halloween_icon_09.jpg", "backgrounds/halloween/icon/halloween_icon_09.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H10", "backgrounds/halloween/icon/halloween_icon_10.jpg", "backgrounds/halloween/icon/halloween_icon_10.jpg", BackgroundType.HALLOWEEN));
        this.allItems.add(createItem("H11", "backgrounds/halloween/icon/halloween_icon_11.jpg", "backgrounds/halloween/icon/halloween_icon_11.jpg", BackgroundType.HALLOWEEN));
        // Christmas entries CH1 to CH13. They sit early in allItems but reach christmasItems only
        // in the last bucketing loop; that loop order does not change list contents.
        this.allItems.add(createItem("CH1", "backgrounds/christmas/icon/christmas_icon_01.jpg", "backgrounds/christmas/icon/christmas_icon_01.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH2", "backgrounds/christmas/icon/christmas_icon_02.jpg", "backgrounds/christmas/icon/christmas_icon_02.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH3", "backgrounds/christmas/icon/christmas_icon_03.jpg", "backgrounds/christmas/icon/christmas_icon_03.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH4", "backgrounds/christmas/icon/christmas_icon_04.jpg", "backgrounds/christmas/icon/christmas_icon_04.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH5", "backgrounds/christmas/icon/christmas_icon_05.jpg", "backgrounds/christmas/icon/christmas_icon_05.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH6", "backgrounds/christmas/icon/christmas_icon_06.jpg", "backgrounds/christmas/icon/christmas_icon_06.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH7", "backgrounds/christmas/icon/christmas_icon_07.jpg", "backgrounds/christmas/icon/christmas_icon_07.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH8", "backgrounds/christmas/icon/christmas_icon_08.jpg", "backgrounds/christmas/icon/christmas_icon_08.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH9", "backgrounds/christmas/icon/christmas_icon_09.jpg", "backgrounds/christmas/icon/christmas_icon_09.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH10", "backgrounds/christmas/icon/christmas_icon_10.jpg", "backgrounds/christmas/icon/christmas_icon_10.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH11", "backgrounds/christmas/icon/christmas_icon_11.jpg", "backgrounds/christmas/icon/christmas_icon_11.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH12", "backgrounds/christmas/icon/christmas_icon_12.jpg", "backgrounds/christmas/icon/christmas_icon_12.jpg", BackgroundType.CHRISTMAS));
        this.allItems.add(createItem("CH13", "backgrounds/christmas/icon/christmas_icon_13.jpg", "backgrounds/christmas/icon/christmas_icon_13.jpg", BackgroundType.CHRISTMAS));
        // Love entries L1 to L13 use the same file for icon and full image, so countOf(LOVE) is
        // 13.
        this.allItems.add(createItem("L1", "backgrounds/love/icon/img_bg_01.jpg", "backgrounds/love/icon/img_bg_01.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L2", "backgrounds/love/icon/img_bg_02.jpg", "backgrounds/love/icon/img_bg_02.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L3", "backgrounds/love/icon/img_bg_03.jpg", "backgrounds/love/icon/img_bg_03.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L4", "backgrounds/love/icon/img_bg_04.jpg", "backgrounds/love/icon/img_bg_04.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L5", "backgrounds/love/icon/img_bg_05.jpg", "backgrounds/love/icon/img_bg_05.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L6", "backgrounds/love/icon/img_bg_06.jpg", "backgrounds/love/icon/img_bg_06.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L7", "backgrounds/love/icon/img_bg_07.jpg", "backgrounds/love/icon/img_bg_07.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L8", "backgrounds/love/icon/img_bg_08.jpg", "backgrounds/love/icon/img_bg_08.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L9", "backgrounds/love/icon/img_bg_09.jpg", "backgrounds/love/icon/img_bg_09.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L10", "backgrounds/love/icon/img_bg_10.jpg", "backgrounds/love/icon/img_bg_10.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L11", "backgrounds/love/icon/img_bg_11.jpg", "backgrounds/love/icon/img_bg_11.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L12", "backgrounds/love/icon/img_bg_12.jpg", "backgrounds/love/icon/img_bg_12.jpg", BackgroundType.LOVE));
        this.allItems.add(createItem("L13", "backgrounds/love/icon/img_bg_13.jpg", "backgrounds/love/icon/img_bg_13.jpg", BackgroundType.LOVE));
        // Tile entries take their icon and full image from separate folders. Ids run P1 to P25,
        // but file numbers start at 23 (P1 to P4 use files 23 to 26), restart at 01 for P5, and
        // skip 13 (P17 uses file 14). The id number therefore does not give the file name.
        // getItemOf(0, TILE) returns P1.
        this.allItems.add(createItem("P1", "backgrounds/tile/icon/tile_icon_23.jpg", "backgrounds/tile/image/tile_23.jpg", BackgroundType.TILE));
        // This full image is a PNG while its icon is a JPEG. The extension is kept as written
        // because the path is stored as given.
        this.allItems.add(createItem("P2", "backgrounds/tile/icon/tile_icon_24.jpg", "backgrounds/tile/image/tile_24.png", BackgroundType.TILE));
        this.allItems.add(createItem("P3", "backgrounds/tile/icon/tile_icon_25.jpg", "backgrounds/tile/image/tile_25.jpg", BackgroundType.TILE));
        // FeatureFlags.isLowMemory() is read once, when the registry is built, and picks the
        // reduced full image. Because the registry is a singleton, a later change to the flag does
        // not change this entry's stored path.
        this.allItems.add(createItem("P4", "backgrounds/tile/icon/tile_icon_26.jpg", FeatureFlags.isLowMemory() ? "backgrounds/tile/image/tile_26_min.jpg" : "backgrounds/tile/image/tile_26.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P5", "backgrounds/tile/icon/tile_icon_01.jpg", "backgrounds/tile/image/tile_01.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P6", "backgrounds/tile/icon/tile_icon_02.jpg", "backgrounds/tile/image/tile_02.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P7", "backgrounds/tile/icon/tile_icon_03.jpg", "backgrounds/tile/image/tile_03.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P8", "backgrounds/tile/icon/tile_icon_04.jpg", "backgrounds/tile/image/tile_04.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P9", "backgrounds/tile/icon/tile_icon_05.jpg", "backgrounds/tile/image/tile_05.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P10", "backgrounds/tile/icon/tile_icon_06.jpg", "backgrounds/tile/image/tile_06.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P11", "backgrounds/tile/icon/tile_icon_07.jpg", "backgrounds/tile/image/tile_07.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P12", "backgrounds/tile/icon/tile_icon_08.jpg", "backgrounds/tile/image/tile_08.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P13", "backgrounds/tile/icon/tile_icon_09.jpg", "backgrounds/tile/image/tile_09.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P14", "backgrounds/tile/icon/tile_icon_10.jpg", "backgrounds/tile/image/tile_10.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P15", "backgrounds/tile/icon/tile_icon_11.jpg", "backgrounds/tile/image/tile_11.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P16", "backgrounds/tile/icon/tile_icon_12.jpg", "backgrounds/tile/image/tile_12.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P17", "backgrounds/tile/icon/tile_icon_14.jpg", "backgrounds/tile/image/tile_14.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P18", "backgrounds/tile/icon/tile_icon_15.jpg", "backgrounds/tile/image/tile_15.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P19", "backgrounds/tile/icon/tile_icon_16.jpg", "backgrounds/tile/image/tile_16.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P20", "backgrounds/tile/icon/tile_icon_17.jpg", "backgrounds/tile/image/tile_17.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P21", "backgrounds/tile/icon/tile_icon_18.jpg", "backgrounds/tile/image/tile_18.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P22", "backgrounds/tile/icon/tile_icon_19.jpg", "backgrounds/tile/image/tile_19.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P23", "backgrounds/tile/icon/tile_icon_20.jpg", "backgrounds/tile/image/tile_20.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P24", "backgrounds/tile/icon/tile_icon_21.jpg", "backgrounds/tile/image/tile_21.jpg", BackgroundType.TILE));
        this.allItems.add(createItem("P25", "backgrounds/tile/icon/tile_icon_22.jpg", "backgrounds/tile/image/tile_22.jpg", BackgroundType.TILE));
        // Texture entries T1 to T11 reuse the icon as the full image.
        this.allItems.add(createItem("T1", "backgrounds/texture/icon/texture_icon_01.jpg", "backgrounds/texture/icon/texture_icon_01.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T2", "backgrounds/texture/icon/texture_icon_02.jpg", "backgrounds/texture/icon/texture_icon_02.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T3", "backgrounds/texture/icon/texture_icon_03.jpg", "backgrounds/texture/icon/texture_icon_03.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T4", "backgrounds/texture/icon/texture_icon_04.jpg", "backgrounds/texture/icon/texture_icon_04.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T5", "backgrounds/texture/icon/texture_icon_05.jpg", "backgrounds/texture/icon/texture_icon_05.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T6", "backgrounds/texture/icon/texture_icon_06.jpg", "backgrounds/texture/icon/texture_icon_06.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T7", "backgrounds/texture/icon/texture_icon_07.jpg", "backgrounds/texture/icon/texture_icon_07.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T8", "backgrounds/texture/icon/texture_icon_08.jpg", "backgrounds/texture/icon/texture_icon_08.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T9", "backgrounds/texture/icon/texture_icon_09.jpg", "backgrounds/texture/icon/texture_icon_09.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T10", "backgrounds/texture/icon/texture_icon_10.jpg", "backgrounds/texture/icon/texture_icon_10.jpg", BackgroundType.TEXTURE));
        this.allItems.add(createItem("T11", "backgrounds/texture/icon/texture_icon_11.jpg", "backgrounds/texture/icon/texture_icon_11.jpg", BackgroundType.TEXTURE));
        // T12 is typed TEXTURE but takes its files from the tile folders. It is the last texture
        // added, so textureItems holds 12 entries and getLastTextureItem returns this one.
        this.allItems.add(createItem("T12", "backgrounds/tile/icon/tile_icon_27.jpg", "backgrounds/tile/image/tile_27.jpg", BackgroundType.TEXTURE));
        // Watercolor ids run W1 to W20 consecutively, but file numbers jump from 12 to 17 at W13.
        // Finding an entry's file means reading its line, not using its id number.
        this.allItems.add(createItem("W1", "backgrounds/watercolor/icon/watercolor_icon_01.jpg", "backgrounds/watercolor/icon/watercolor_icon_01.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W2", "backgrounds/watercolor/icon/watercolor_icon_02.jpg", "backgrounds/watercolor/icon/watercolor_icon_02.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W3", "backgrounds/watercolor/icon/watercolor_icon_03.jpg", "backgrounds/watercolor/icon/watercolor_icon_03.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W4", "backgrounds/watercolor/icon/watercolor_icon_04.jpg", "backgrounds/watercolor/icon/watercolor_icon_04.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W5", "backgrounds/watercolor/icon/watercolor_icon_05.jpg", "backgrounds/watercolor/icon/watercolor_icon_05.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W6", "backgrounds/watercolor/icon/watercolor_icon_06.jpg", "backgrounds/watercolor/icon/watercolor_icon_06.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W7", "backgrounds/watercolor/icon/watercolor_icon_07.jpg", "backgrounds/watercolor/icon/watercolor_icon_07.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W8", "backgrounds/watercolor/icon/watercolor_icon_08.jpg", "backgrounds/watercolor/icon/watercolor_icon_08.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W9", "backgrounds/watercolor/icon/watercolor_icon_09.jpg", "backgrounds/watercolor/icon/watercolor_icon_09.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W10", "backgrounds/watercolor/icon/watercolor_icon_10.jpg", "backgrounds/watercolor/icon/watercolor_icon_10.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W11", "backgrounds/watercolor/icon/watercolor_icon_11.jpg", "backgrounds/watercolor/icon/watercolor_icon_11.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W12", "backgrounds/watercolor/icon/watercolor_icon_12.jpg", "backgrounds/watercolor/icon/watercolor_icon_12.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W13", "backgrounds/watercolor/icon/watercolor_icon_17.jpg", "backgrounds/watercolor/icon/watercolor_icon_17.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W14", "backgrounds/watercolor/icon/watercolor_icon_18.jpg", "backgrounds/watercolor/icon/watercolor_icon_18.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W15", "backgrounds/watercolor/icon/watercolor_icon_19.jpg", "backgrounds/watercolor/icon/watercolor_icon_19.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W16", "backgrounds/watercolor/icon/watercolor_icon_20.jpg", "backgrounds/watercolor/icon/watercolor_icon_20.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W17", "backgrounds/watercolor/icon/watercolor_icon_21.jpg", "backgrounds/watercolor/icon/watercolor_icon_21.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W18", "backgrounds/watercolor/icon/watercolor_icon_22.jpg", "backgrounds/watercolor/icon/watercolor_icon_22.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W19", "backgrounds/watercolor/icon/watercolor_icon_23.jpg", "backgrounds/watercolor/icon/watercolor_icon_23.jpg", BackgroundType.WATERCOLOR));
        this.allItems.add(createItem("W20", "backgrounds/watercolor/icon/watercolor_icon_24.jpg", "backgrounds/watercolor/icon/watercolor_icon_24.jpg", BackgroundType.WATERCOLOR));
        // Kimo (9), rush (16) and triangle (8) entries follow the same pattern: the file in each
        // group's icon folder is both icon and full image, and each becomes a TiledPortraitItem.
        this.allItems.add(createItem("K1", "backgrounds/kimo/icon/img_bg_01.jpg", "backgrounds/kimo/icon/img_bg_01.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K2", "backgrounds/kimo/icon/img_bg_02.jpg", "backgrounds/kimo/icon/img_bg_02.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K3", "backgrounds/kimo/icon/img_bg_03.jpg", "backgrounds/kimo/icon/img_bg_03.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K4", "backgrounds/kimo/icon/img_bg_04.jpg", "backgrounds/kimo/icon/img_bg_04.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K5", "backgrounds/kimo/icon/img_bg_05.jpg", "backgrounds/kimo/icon/img_bg_05.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K6", "backgrounds/kimo/icon/img_bg_06.jpg", "backgrounds/kimo/icon/img_bg_06.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K7", "backgrounds/kimo/icon/img_bg_07.jpg", "backgrounds/kimo/icon/img_bg_07.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K8", "backgrounds/kimo/icon/img_bg_08.jpg", "backgrounds/kimo/icon/img_bg_08.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("K9", "backgrounds/kimo/icon/img_bg_09.jpg", "backgrounds/kimo/icon/img_bg_09.jpg", BackgroundType.KIMO));
        this.allItems.add(createItem("R1", "backgrounds/rush/icon/img_bg_01.jpg", "backgrounds/rush/icon/img_bg_01.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R2", "backgrounds/rush/icon/img_bg_02.jpg", "backgrounds/rush/icon/img_bg_02.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R3", "backgrounds/rush/icon/img_bg_03.jpg", "backgrounds/rush/icon/img_bg_03.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R4", "backgrounds/rush/icon/img_bg_04.jpg", "backgrounds/rush/icon/img_bg_04.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R5", "backgrounds/rush/icon/img_bg_05.jpg", "backgrounds/rush/icon/img_bg_05.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R6", "backgrounds/rush/icon/img_bg_06.jpg", "backgrounds/rush/icon/img_bg_06.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R7", "backgrounds/rush/icon/img_bg_07.jpg", "backgrounds/rush/icon/img_bg_07.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R8", "backgrounds/rush/icon/img_bg_08.jpg", "backgrounds/rush/icon/img_bg_08.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R9", "backgrounds/rush/icon/img_bg_09.jpg", "backgrounds/rush/icon/img_bg_09.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R10", "backgrounds/rush/icon/img_bg_10.jpg", "backgrounds/rush/icon/img_bg_10.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R11", "backgrounds/rush/icon/img_bg_11.jpg", "backgrounds/rush/icon/img_bg_11.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R12", "backgrounds/rush/icon/img_bg_12.jpg", "backgrounds/rush/icon/img_bg_12.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R13", "backgrounds/rush/icon/img_bg_13.jpg", "backgrounds/rush/icon/img_bg_13.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R14", "backgrounds/rush/icon/img_bg_14.jpg", "backgrounds/rush/icon/img_bg_14.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R15", "backgrounds/rush/icon/img_bg_15.jpg", "backgrounds/rush/icon/img_bg_15.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("R16", "backgrounds/rush/icon/img_bg_16.jpg", "backgrounds/rush/icon/img_bg_16.jpg", BackgroundType.RUSH));
        this.allItems.add(createItem("TR1", "backgrounds/triangle/icon/img_bg_01.jpg", "backgrounds/triangle/icon/img_bg_01.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR2", "backgrounds/triangle/icon/img_bg_02.jpg", "backgrounds/triangle/icon/img_bg_02.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR3", "backgrounds/triangle/icon/img_bg_03.jpg", "backgrounds/triangle/icon/img_bg_03.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR4", "backgrounds/triangle/icon/img_bg_04.jpg", "backgrounds/triangle/icon/img_bg_04.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR5", "backgrounds/triangle/icon/img_bg_05.jpg", "backgrounds/triangle/icon/img_bg_05.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR6", "backgrounds/triangle/icon/img_bg_06.jpg", "backgrounds/triangle/icon/img_bg_06.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR7", "backgrounds/triangle/icon/img_bg_07.jpg", "backgrounds/triangle/icon/img_bg_07.jpg", BackgroundType.TRIANGLE));
        this.allItems.add(createItem("TR8", "backgrounds/triangle/icon/img_bg_08.jpg", "backgrounds/triangle/icon/img_bg_08.jpg", BackgroundType.TRIANGLE));
        // Mouth paths have no icon subfolder. M18, added last, ends allItems at index 166, and
        // randomItem never returns it.
        this.allItems.add(createItem("M1", "backgrounds/mouth/img_bg_01.jpg", "backgrounds/mouth/img_bg_01.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M2", "backgrounds/mouth/img_bg_02.jpg", "backgrounds/mouth/img_bg_02.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M3", "backgrounds/mouth/img_bg_03.jpg", "backgrounds/mouth/img_bg_03.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M4", "backgrounds/mouth/img_bg_04.jpg", "backgrounds/mouth/img_bg_04.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M5", "backgrounds/mouth/img_bg_05.jpg", "backgrounds/mouth/img_bg_05.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M6", "backgrounds/mouth/img_bg_06.jpg", "backgrounds/mouth/img_bg_06.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M7", "backgrounds/mouth/img_bg_07.jpg", "backgrounds/mouth/img_bg_07.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M8", "backgrounds/mouth/img_bg_08.jpg", "backgrounds/mouth/img_bg_08.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M9", "backgrounds/mouth/img_bg_09.jpg", "backgrounds/mouth/img_bg_09.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M10", "backgrounds/mouth/img_bg_10.jpg", "backgrounds/mouth/img_bg_10.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M11", "backgrounds/mouth/img_bg_11.jpg", "backgrounds/mouth/img_bg_11.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M12", "backgrounds/mouth/img_bg_12.jpg", "backgrounds/mouth/img_bg_12.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M13", "backgrounds/mouth/img_bg_13.jpg", "backgrounds/mouth/img_bg_13.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M14", "backgrounds/mouth/img_bg_14.jpg", "backgrounds/mouth/img_bg_14.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M15", "backgrounds/mouth/img_bg_15.jpg", "backgrounds/mouth/img_bg_15.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M16", "backgrounds/mouth/img_bg_16.jpg", "backgrounds/mouth/img_bg_16.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M17", "backgrounds/mouth/img_bg_17.jpg", "backgrounds/mouth/img_bg_17.jpg", BackgroundType.MOUTH));
        this.allItems.add(createItem("M18", "backgrounds/mouth/img_bg_18.jpg", "backgrounds/mouth/img_bg_18.jpg", BackgroundType.MOUTH));
        // Each of the twelve loops below scans all 167 entries and keeps those of one type, so a
        // category list keeps flat order. The instanceof check passes for every entry here, since
        // each factory returns a CollageItem. MAGBG has no loop or list; no entry in this
        // constructor uses it.
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.COLOR) {
                    this.colorItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.IMAGE) {
                    this.imageItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.TILE) {
                    this.tileItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.TEXTURE) {
                    this.textureItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.WATERCOLOR) {
                    this.watercolorItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.LOVE) {
                    this.loveItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.KIMO) {
                    this.kimoItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.RUSH) {
                    this.rushItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.TRIANGLE) {
                    this.triangleItems.add(item);
                }
            }
        }
        // Mouth entries land in mouthItems, giving countOf(MOUTH) = 18.
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.MOUTH) {
                    this.mouthItems.add(item);
                }
            }
        }
        // Halloween and Christmas are bucketed last even though they come right after the colours
        // in allItems. Each loop is independent, so the order of these loops has no effect on any
        // list.
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.HALLOWEEN) {
                    this.halloweenItems.add(item);
                }
            }
        }
        for (AssetItem item : this.allItems) {
            if (item instanceof CollageItem) {
                if (((CollageItem) item).getType() == BackgroundType.CHRISTMAS) {
                    this.christmasItems.add(item);
                }
            }
        }
    }

    @Override // provider.ItemProvider
    public AssetItem getItem(int index) {
        return this.allItems.get(index);
    }

    /**
     * Returns the size of the list for that category. For example, TILE gives 25, COLOR 21,
     * WATERCOLOR 20 and IMAGE 1. These sizes bound the positions valid for getItemOf.
     */
    public int countOf(BackgroundType type) {
        switch (type) {
            case IMAGE:
                return this.imageItems.size();
            case COLOR:
                return this.colorItems.size();
            case TILE:
                return this.tileItems.size();
            case TEXTURE:
                return this.textureItems.size();
            case WATERCOLOR:
                return this.watercolorItems.size();
            case LOVE:
                return this.loveItems.size();
            case HALLOWEEN:
                return this.halloweenItems.size();
            case CHRISTMAS:
                return this.christmasItems.size();
            case KIMO:
                return this.kimoItems.size();
            case RUSH:
                return this.rushItems.size();
            case TRIANGLE:
                return this.triangleItems.size();
            case MOUTH:
                return this.mouthItems.size();
            // MAGBG, and any other type without its own list, counts as 0, so a caller iterating
            // up to countOf never calls getItemOf for it.
            default:
                return 0;
        }
    }

    // Picks a random item, never the first or the last one in the list.
    public CollageItem randomItem() {
        // The bound is size - 2 and the result is shifted by 1. With 167 entries, nextInt(165)
        // gives 0 to 164, so indexes 1 to 165 are chosen with equal chance. Fewer than three
        // entries would make the bound zero or negative, and nextInt would throw
        // IllegalArgumentException. A new Random is created on every call.
        return (CollageItem) this.allItems.get(new Random().nextInt(this.allItems.size() - 2) + 1);
    }

    /**
     * Position is relative to the category list, not to allItems. For example, getItemOf(6, COLOR)
     * returns the entry with id C16 (label C7), while getItem(6) returns the solid colour C5. An
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public AssetItem getItemOf(int position, BackgroundType type) {
        switch (type) {
            case IMAGE:
                return this.imageItems.get(position);
            case COLOR:
                return this.colorItems.get(position);
            case TILE:
                return this.tileItems.get(position);
            case TEXTURE:
                return this.textureItems.get(position);
            case WATERCOLOR:
                return this.watercolorItems.get(position);
            case LOVE:
                return this.loveItems.get(position);
            case HALLOWEEN:
                return this.halloweenItems.get(position);
            case CHRISTMAS:
                return this.christmasItems.get(position);
            case KIMO:
                return this.kimoItems.get(position);
            case RUSH:
                return this.rushItems.get(position);
            case TRIANGLE:
                return this.triangleItems.get(position);
            case MOUTH:
                return this.mouthItems.get(position);
            // MAGBG and any other type without a list returns null rather than throwing, so
            // callers must check for null.
            default:
                return null;
        }
    }

    /**
     * Scans allItems in order and returns the first match. compareTo returning 0 means the strings
     * are equal. A null id throws NullPointerException at the first item. The method returns null
     * when no id matches.
     */
    public AssetItem findById(String id) {
        // Ids and labels differ for several COLOR entries. The factories pass the id, not the
        // label, to setName, so a label such as C13 given as the search id can match a different
        // entry.
        for (int i = 0; i < this.allItems.size(); i++) {
            AssetItem item = this.allItems.get(i);
            if (item.getName().compareTo(id) == 0) {
                return item;
            }
        }
        return null;
    }

    public CollageItem getLastTextureItem() {
        // Returns textureItems index 11 of its 12 entries, which is T12 with its tile-folder
        // paths. The cast holds because every entry here comes from a factory returning
        // CollageItem.
        return (CollageItem) this.textureItems.get(this.textureItems.size() - 1);
    }

    @Override // provider.ItemProvider
    public int getCount() {
        // Size of the flat list, 167 after construction. It is the upper bound for getItem and
        // includes the blur entry and every colour and image entry.
        return this.allItems.size();
    }

    /**
     * Reverse of getItemOf for one category. It uses List.indexOf, which compares with the item's
     * equals. An item not in that category's list, or of MAGBG type, returns -1. For example,
     * indexOf of the P1 entry with TILE gives 0.
     */
    public int indexOf(CollageItem item, BackgroundType type) {
        switch (type) {
            case IMAGE:
                return this.imageItems.indexOf(item);
            case COLOR:
                return this.colorItems.indexOf(item);
            case TILE:
                return this.tileItems.indexOf(item);
            case TEXTURE:
                return this.textureItems.indexOf(item);
            case WATERCOLOR:
                return this.watercolorItems.indexOf(item);
            case LOVE:
                return this.loveItems.indexOf(item);
            case HALLOWEEN:
                return this.halloweenItems.indexOf(item);
            case CHRISTMAS:
                return this.christmasItems.indexOf(item);
            case KIMO:
                return this.kimoItems.indexOf(item);
            case RUSH:
                return this.rushItems.indexOf(item);
            case TRIANGLE:
                return this.triangleItems.indexOf(item);
            case MOUTH:
                return this.mouthItems.indexOf(item);
            default:
                return -1;
        }
    }

    /**
     * Builds a SolidColorItem that carries only a colour and no file names; both icon and image
     * types are still marked ASSERT. The type stays unset here, so entries meant for a category go
     * through createTypedColorItem.
     */
    protected CollageItem createColorItem(String id, String label, int color) {
        SolidColorItem item = new SolidColorItem();
        item.setContext(this.context);
        item.setName(id);
        item.setColor(color);
        item.setIconType(AssetType.ASSERT);
        item.setImageType(AssetType.ASSERT);
        item.setLabel(label);
        return item;
    }

    /**
     * Adds the category to a colour item. Without this step the bucketing loops would match no
     * type for the entry, and it would be reachable only through allItems.
     */
    protected CollageItem createTypedColorItem(String id, String label, int color, BackgroundType type) {
        CollageItem item = createColorItem(id, label, color);
        item.setType(type);
        return item;
    }

    /**
     * Plain CollageItem with icon and full-image asset paths, both marked ASSERT. It sets neither
     * type nor label, so createTypedItem sets both right after calling it. Paths are stored as
     * given, including the blur entry's empty image path.
     */
    protected CollageItem createImageItem(String id, String iconPath, String imagePath) {
        CollageItem item = new CollageItem();
        item.setContext(this.context);
        item.setName(id);
        item.setIconFileName(iconPath);
        item.setIconType(AssetType.ASSERT);
        item.setImageFileName(imagePath);
        item.setImageType(AssetType.ASSERT);
        return item;
    }

    /**
     * Picks the item class from the type, then fills in the shared fields. The tiled types get
     * TiledPortraitItem, MAGBG gets TiledSquareItem, and every other type, such as IMAGE or COLOR,
     * gets a plain CollageItem.
     */
    protected CollageItem createTypedItem(String id, String label, String iconPath, String imagePath, BackgroundType type) {
        CollageItem item;
        // Ten types take this branch. Any type added to the enum and not listed here falls to the
        // plain CollageItem branch, unless it is MAGBG.
        if (type == BackgroundType.TILE || type == BackgroundType.TEXTURE || type == BackgroundType.WATERCOLOR || type == BackgroundType.LOVE || type == BackgroundType.KIMO || type == BackgroundType.RUSH || type == BackgroundType.TRIANGLE || type == BackgroundType.MOUTH || type == BackgroundType.HALLOWEEN || type == BackgroundType.CHRISTMAS) {
            item = new TiledPortraitItem();
        } else if (type != BackgroundType.MAGBG) {
            item = createImageItem(id, iconPath, imagePath);
            item.setType(type);
            item.setLabel(label);
            return item;
        } else {
            // Reached only for MAGBG; the shown constructor never passes MAGBG, so it never takes
            // this branch.
            item = new TiledSquareItem();
        }
        // Shared setup for both tiled classes: the same fields createImageItem sets, plus type and
        // label. A field added to one path must be added to the other to keep all items alike.
        item.setContext(this.context);
        item.setName(id);
        item.setIconFileName(iconPath);
        item.setIconType(AssetType.ASSERT);
        item.setImageFileName(imagePath);
        item.setImageType(AssetType.ASSERT);
        item.setType(type);
        item.setLabel(label);
        return item;
    }

    /**
     * Shorthand with a null label. The second argument is the icon path and the third the
     * full-image path, passed on in that order. Every non-colour entry in the constructor,
     * including the blur entry, is built through here.
     */
    protected CollageItem createItem(String id, String assetPath, String imagePath, BackgroundType type) {
        return createTypedItem(id, null, assetPath, imagePath, type);
    }
}
