/*
 * Builds the ordered list of fonts offered for text, each a FontItem holding a display name and an
 * asset path and marked with AssetType.ASSERT. It is not a singleton like the texture catalogs:
 * each new FontCatalog fills its own list in the constructor. Callers then read that list by
 * position through getCount and getFont.
 */
package assets.catalog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import model.AssetItem;
import style.FontItem;

public class FontCatalog {

    /**
     * Package-private, so other classes in assets.catalog can read or change it directly;
     * positions follow the order in addFonts.
     */
    List<FontItem> fonts = new ArrayList<>();
    private Context context;



    public FontCatalog() {
        // After construction the list holds 25 fonts at positions 0 to 24.
        addFonts();
    }

    public int getCount() {
        return fonts.size();
    }

    /**
     * The position must be from 0 to getCount() - 1, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public FontItem getFont(int position) {
        return fonts.get(position);
    }

    /**
     * Copies the context field onto every item, so all fonts share whatever context this catalog
     * holds when they are made.
     */
    protected FontItem createFont(String name, String path) {
        FontItem item = new FontItem();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(path);

        item.setIconType(AssetItem.AssetType.ASSERT);
        return item;
    }

    /**
     * Appends without clearing the list, so a second call adds every font again after the first
     * 25.
     */
    public void addFonts() {
        // Default font, no asset file
        fonts.add(createFont("Default",""));
        fonts.add(createFont("Sail-Regular", "text_fonts/Sail-Regular.otf"));
                fonts.add(createFont("danielbd", "text_fonts/danielbd.ttf"));
                fonts.add(createFont("PUSAB", "text_fonts/PUSAB.otf"));
                fonts.add(createFont("Filxgirl", "text_fonts/Filxgirl.TTF"));
                fonts.add(createFont("SEASRN", "text_fonts/SEASRN.ttf"));
                fonts.add(createFont("Windsong", "text_fonts/Windsong.ttf"));
                fonts.add(createFont("Gotham-Book.otf", "text_fonts/Gotham-Book.otf"));
                fonts.add(createFont("Blackout", "text_fonts/Blackout.ttf"));
                fonts.add(createFont("GeosansLight", "text_fonts/GeosansLight.ttf"));
                fonts.add(createFont("Intro", "text_fonts/Intro.otf"));
                fonts.add(createFont("JennaSue", "text_fonts/JennaSue.ttf"));
                fonts.add(createFont("Langdon", "text_fonts/Langdon.otf"));
                fonts.add(createFont("NuptialScriptLTStd", "text_fonts/NuptialScriptLTStd.otf"));
                fonts.add(createFont("Ostrich", "text_fonts/Ostrich.ttf"));
                fonts.add(createFont("Bubble", "text_fonts/bubble.ttf"));
                fonts.add(createFont("LOVERBOY", "text_fonts/LOVERBOY.TTF"));
                fonts.add(createFont("BILLD", "text_fonts/BILLD.TTF"));
                fonts.add(createFont("BILLO", "text_fonts/BILLO.TTF"));
                fonts.add(createFont("Denne_Shuffle", "text_fonts/Denne_Shuffle.ttf"));
                fonts.add(createFont("Fonarto_XT", "text_fonts/Fonarto_XT.otf"));
                fonts.add(createFont("LOVE-BOX-demo", "text_fonts/LOVE-BOX-demo.ttf"));
                fonts.add(createFont("MidnightConstellations", "text_fonts/MidnightConstellations.ttf"));
                fonts.add(createFont("OhMyGodStars", "text_fonts/OhMyGodStars.ttf"));
                fonts.add(createFont("Too_Freakin_Cute_Demo", "text_fonts/Too_Freakin_Cute_Demo.ttf"));

    }
}
