/*
 * Keeps one process-wide list of recent catalogue stickers: add moves a sticker to the front and
 * trims to 30, save writes the list as JSON to preferences, and load reads it back when the
 * instance is created. Only the fields needed to rebuild an item are stored.
 */
package stickerstore;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import model.AssetItem;
import sticker.StickerItem;

/**
 * Recently used stickers, newest first, kept in preferences between runs.
 */
public final class HistoryStore {

    private static final String PREFS = "sticker_history";
    private static final String KEY = "items";
    private static final int MAX = 30;

    private static HistoryStore instance;

    private final Context context;
    private final List<StickerItem> items = new ArrayList<>();

    private HistoryStore(Context context) {
        // The application context outlives any screen, so the singleton holds no activity.
        this.context = context.getApplicationContext();
        load();
    }

    public static synchronized HistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryStore(context);
        }
        return instance;
    }

    /**
     * Puts the sticker first; an older entry of the same name is dropped.
     */
    public void add(StickerItem item) {
        // Unnamed items are ignored because names are what de-duplicate entries.
        if (item == null || item.getName() == null) {
            return;
        }
        // Removes every earlier entry with the name, so the list holds each name once.
        Iterator<StickerItem> it = items.iterator();
        while (it.hasNext()) {
            if (item.getName().equals(it.next().getName())) {
                it.remove();
            }
        }
        items.add(0, item);
        // Trims from the old end: with 30 entries a new name pushes the oldest out, while a
        // re-added name keeps the count.
        while (items.size() > MAX) {
            items.remove(items.size() - 1);
        }
    }

    public List<StickerItem> getItems() {
        // The live list, not a copy; changes made through it reach the next save.
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void save() {
        JSONArray array = new JSONArray();
        try {
            for (StickerItem item : items) {
                JSONObject o = new JSONObject();
                // JSONObject.put with a null value removes the key, so missing fields read back
                // through optString's null default.
                o.put("name", item.getName());
                o.put("icon", item.getIconFileName());
                o.put("iconType", item.getIconType() == null ? null : item.getIconType().name());
                o.put("image", item.getImageFileName());
                o.put("imageType", item.getImageType() == null ? null : item.getImageType().name());
                array.put(o);
            }
        } catch (JSONException e) {
            // A failed build returns before writing, leaving the stored list as it was.
            return;
        }
        // commit writes synchronously before returning.
        prefs().edit().putString(KEY, array.toString()).commit();
    }

    /**
     * Saves, then lets the next getInstance read the stored list afresh.
     */
    public void release() {
        save();
        synchronized (HistoryStore.class) {
            // Clears the singleton only if it is still this one, so a store created since is kept.
            if (instance == this) {
                instance = null;
            }
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void load() {
        String json = prefs().getString(KEY, null);
        if (json == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                StickerItem item = new StickerItem();
                item.setContext(context);
                item.setName(o.optString("name"));
                item.setIconFileName(o.optString("icon", null));
                item.setIconType(type(o.optString("iconType", null)));
                item.setImageFileName(o.optString("image", null));
                item.setImageType(type(o.optString("imageType", null)));
                items.add(item);
            }
        } catch (JSONException e) {
            // Any malformed entry discards the whole list instead of keeping part of it.
            items.clear();
        }
    }

    private static AssetItem.AssetType type(String name) {
        return name == null ? null : AssetItem.AssetType.valueOf(name);
    }
}
