package parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import template.StickerInfo;

/**
 * Turns StickerSource's slot array into StickerInfo entries, in order.
 */
public class StickerListBuilder {

    public StickerListBuilder() {
    }

    public List<StickerInfo> build(JSONArray slots) {
        List<StickerInfo> list = new ArrayList<>();
        try {
            for (int i = 0; i < slots.length(); i++) {
                JSONObject slot = slots.getJSONObject(i);
                list.add(new StickerInfo(slot.getString("x"), slot.getString("y"),
                        slot.getInt("angle"), slot.getString("scale")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("Bad photo slot", e);
        }
        return list;
    }
}
