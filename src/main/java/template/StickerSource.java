/*
 * Loads the photo-slot layout for a chosen photo count from the app's assets. One shared instance
 * keeps the count: callers set it with limit() and then call load().
 */
package template;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Where the scrapbook places its photos: one asset per photo count, scrapbook/slots_N.json, a JSON
 * array of N slots {x, y, angle, scale}. x and y are per mille of the page, angle is in degrees and
 * scale divides the view height to give the photo's longer side.
 */
public class StickerSource {

    private static StickerSource instance;
    private Context context;
    private int photoCount = 1;

    private StickerSource(Context context) {
        this.context = context;
    }

    /**
     * Every call swaps in the given context's application context, so the shared instance never
     * keeps an Activity.
     */
    public static StickerSource getInstance(Context context) {
        if (instance == null) {
            instance = new StickerSource(context.getApplicationContext());
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * The count stays on the shared instance for later load() calls; returning this lets the two
     * calls chain.
     */
    public StickerSource limit(int photoCount) {
        this.photoCount = photoCount;
        return this;
    }

    /**
     * For limit(4) it opens scrapbook/slots_4.json, reads it whole and parses it as UTF-8; a
     * missing asset or malformed JSON becomes an IllegalStateException carrying the cause.
     */
    public JSONArray load() {
        try (InputStream in = context.getAssets().open("scrapbook/slots_" + photoCount + ".json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("No photo slots for " + photoCount + " photos", e);
        }
    }
}
