/*
 * Parses template/catalog.json once. On each getMagazines call it builds fresh MagazineItem
 * objects from the array stored under the photo count.
 */
package app.background;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage templates for each photo count (asset template/catalog.json, keyed by the count); a
 * template's index in its list is the "templateNumber".
 */
public class MagazineRepository {

    private static MagazineRepository instance;
    private final JSONObject catalog;
    /**
     * The application context from getInstance, so the singleton holds no activity.
     */
    private final Context context;

    private MagazineRepository(Context context) {
        this.context = context;
        try {
            catalog = new JSONObject(MagazineItem.readAsset(context, "template/catalog.json"));
        } catch (JSONException e) {
            throw new IllegalStateException("template/catalog.json", e);
        }
    }

    public static synchronized MagazineRepository getInstance(Context context) {
        if (instance == null) {
            instance = new MagazineRepository(context.getApplicationContext());
        }
        return instance;
    }

    public List<MagazineItem> getMagazines(int imageCount) {
        List<MagazineItem> items = new ArrayList<>();
        // Keys are strings: getMagazines(3) reads the array under "3", and a missing key gives an
        // empty list.
        JSONArray array = catalog.optJSONArray(String.valueOf(imageCount));
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(new MagazineItem(context, array.optJSONObject(i)));
        }
        // Each call returns a new list that the caller may change.
        return items;
    }
}
