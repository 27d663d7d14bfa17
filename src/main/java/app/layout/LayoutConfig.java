/*
 * A single shared instance converts design units to pixels. load supplies the base size and
 * setSize the available space; each refits, so they may be called in either order and the last
 * values of both win. fit keeps the base aspect ratio and takes the largest width that fits both
 * screen sides, and scale then maps 1000 units to that width.
 */
package app.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Maps template design units to pixels. A template is designed on a base of width x height units
 * (1000 units = the full width); the base is fitted into the space given by setSize.
 */
public class LayoutConfig {

    /** Start value of the builder's smallest-cell search, in design units (the full span). */
    public static final float DEFAULT_MIN_SIZE = 1000f;

    /** Corner radius in design units for a round of 1 (the adjust bar gives 0 to 0.5). */
    public static float defaultShadowDepth = 200f;

    private static final float UNITS = 1000f;
    private static final float MIN_CELL_UNITS = 100f;
    /**
     * Created eagerly; the static setters and getInstance all work on this one object.
     */
    private static final LayoutConfig instance = new LayoutConfig();

    /**
     * These start values give a square 1000 x 1000 px fit until setSize and load replace them.
     */
    private int screenWidth = 1000;
    private int screenHeight = 1000;
    private float baseWidth = UNITS;
    private float baseHeight = UNITS;
    private float width = UNITS;
    private float height = UNITS;

    public static LayoutConfig getInstance() {
        return instance;
    }

    public static void setSize(int widthPx, int heightPx) {
        instance.screenWidth = widthPx;
        instance.screenHeight = heightPx;
        instance.fit();
    }

    /**
     * Reads the base size ("width", "height", in design units) from the template file at path.
     */
    public static void load(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            // The \A delimiter makes next() return the whole asset as one string.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            instance.baseWidth = (float) json.optDouble("width", UNITS);
            instance.baseHeight = (float) json.optDouble("height", UNITS);
        } catch (Exception e) {
            throw new IllegalArgumentException("layout size " + path, e);
        }
        instance.fit();
    }

    private void fit() {
        float ratio = baseHeight / baseWidth;
        // Example: a 1000 x 1500 base (ratio 1.5) on a 1080 x 1400 screen gives 1400 / 1.5 =
        // 933.3, which is under 1080, so width is 933.3 and height is 1400.
        width = Math.min(screenWidth, screenHeight / ratio);
        height = width * ratio;
    }

    public float scale(float units) {
        // 1000 units always map to the fitted width; at a width of 933.3, 100 units become 93.3
        // px.
        return units * width / UNITS;
    }

    public static float scale(float value, int toSize, int fromSize) {
        // The float value is multiplied first, so no integer division occurs.
        return value * toSize / fromSize;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getMinSize() {
        return scale(MIN_CELL_UNITS);
    }

    public float getRadius(float units) {
        return scale(units);
    }

    /** The radius for a canvas whose longer side is canvasSize pixels. */
    public float getScaledRadius(float units, int canvasSize) {
        // Rescales the screen radius by the longer fitted side. With a 933.3 x 1400 fit and a
        // canvasSize of 2160, the factor is 2160 / 1400.
        return scale(units) * canvasSize / Math.max(width, height);
    }

    public float dp(float dp) {
        // Uses the system resources' display density.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public float scaleCoord(float value, float factor) {
        return value * factor;
    }

    public void scaleRect(RectF rect, float sx, float sy) {
        rect.left *= sx;
        rect.right *= sx;
        rect.top *= sy;
        rect.bottom *= sy;
    }
}
