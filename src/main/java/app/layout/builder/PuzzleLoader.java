/*
 * Parses a whole template asset into a JSONObject and feeds it to the callback section by section
 * in a fixed order. The order is the background spec, plain lines, tracked lines, components,
 * images, labels, spacers and line items, then links and attachments. Missing sections read as
 * empty, so a template can omit any of them. Links and attachments come last because they name
 * items the earlier calls created.
 */
package app.layout.builder;

import android.graphics.Rect;

import app.layout.BackgroundSpec;
import app.layout.ImageExtras;

import com.welvenex.eidstorymaker.application.CollageQuickApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads a template (a JSON asset) and hands its parts to a LayoutCallback: the config first, then
 * lines, cells, decorations, drag bands, side lines and last the links between them by name.
 */
public class PuzzleLoader {

    public PuzzleLoader() {
    }

    public void load(String layoutName, LayoutCallback callback) {
        JSONObject root;
        // Read through the app-wide context, so no Context is passed in.
        try (InputStream in = CollageQuickApplication.appContext.getAssets().open(layoutName)) {
            root = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            // A missing asset, an empty one or bad JSON becomes an IllegalArgumentException naming
            // the template, before any callback has run.
            throw new IllegalArgumentException("template " + layoutName, e);
        }
        // The root object itself is the background block, so its top-level background keys apply.
        callback.setPuzzleConfig(new BackgroundSpec(layoutName, root));

        JSONArray items = array(root, "lines");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addLine(item.optString("name"), rect(item));
        }
        items = array(root, "tracked_lines");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // min and max default to -1 when absent.
            callback.addTrackedLine(item.optString("name"), rect(item), item.optBoolean("from_y"),
                    (float) item.optDouble("min", -1), (float) item.optDouble("max", -1));
        }
        items = array(root, "components");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addComponent(item.optString("name"), rect(item), new ImageExtras(item));
        }
        items = array(root, "images");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addImage(item.optString("name"), rect(item), item.optString("url"));
        }
        items = array(root, "labels");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addLabel(item.optString("name"), rect(item));
        }
        items = array(root, "spacers");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addSpacer(item.optString("name"), rect(item));
        }
        items = array(root, "line_items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.addLineItem(item.optString("name"), rect(item), item.optString("line"));
        }
        items = array(root, "links");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.linkItems(item.optString("name"), names(item, "top"), names(item, "bottom"));
        }
        items = array(root, "attachments");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            callback.attachItems(item.optString("name"), names(item, "top"), names(item, "bottom"));
        }
    }

    private static JSONArray array(JSONObject root, String key) {
        JSONArray array = root.optJSONArray(key);
        // Missing or non-array keys give an empty array, so the loops do nothing.
        return array == null ? new JSONArray() : array;
    }

    /** "rect": [left, top, right, bottom] in design units. */
    private static Rect rect(JSONObject item) {
        JSONArray r = item.optJSONArray("rect");
        // optInt gives 0 for any missing coordinate; for example, [10, 20] becomes (10, 20, 0, 0).
        return new Rect(r.optInt(0), r.optInt(1), r.optInt(2), r.optInt(3));
    }

    private static List<String> names(JSONObject item, String key) {
        List<String> names = new ArrayList<>();
        // A missing list gives no names, and non-string entries are turned into their string form.
        JSONArray array = array(item, key);
        for (int i = 0; i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }
}
