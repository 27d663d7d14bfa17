/*
 * Loads magazine/catalog.json once into a process-wide list of MagazineItem entries, built with
 * the application context. getItem throws for a bad index, while find returns null for an id
 * outside 0 to count minus one.
 */
package app.background;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The magazine templates in tab order (asset magazine/catalog.json); an entry's id is its index.
 */
public class MagazineCatalog {

    private static MagazineCatalog instance;
    private final List<MagazineItem> items = new ArrayList<>();

    private MagazineCatalog(Context context) {
        try {
            JSONArray array = new JSONArray(MagazineItem.readAsset(context, "magazine/catalog.json"));
            for (int i = 0; i < array.length(); i++) {
                items.add(new MagazineItem(context, array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A malformed catalogue makes the first getInstance throw an unchecked exception.
            // instance then stays null, so the next call tries the parse again.
            throw new IllegalStateException("magazine/catalog.json", e);
        }
    }

    public static synchronized MagazineCatalog getInstance(Context context) {
        if (instance == null) {
            instance = new MagazineCatalog(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return items.size();
    }

    public MagazineItem getItem(int index) {
        return items.get(index);
    }

    public MagazineItem find(int id) {
        return id >= 0 && id < items.size() ? items.get(id) : null;
    }
}
