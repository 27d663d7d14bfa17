/*
 * Immutable values of one slot as built from the slot JSON: x, y and scale stay strings for
 * callers to parse, and angle is whole degrees.
 */
package template;

/**
 * One photo slot of the scrapbook (see StickerSource).
 */
public class StickerInfo {

    private final String x;
    private final String y;
    private final int angle;
    private final String scale;

    public StickerInfo(String x, String y, int angle, String scale) {
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.scale = scale;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    public int getAngle() {
        return angle;
    }

    public String getScale() {
        return scale;
    }
}
