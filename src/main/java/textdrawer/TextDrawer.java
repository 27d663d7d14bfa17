/*
 * Holds one label's text and style and turns them into a Paint, a measured block and drawn glyphs.
 * getPaint() rebuilds one shared Paint from the fields on every call, and measure() and draw()
 * both go through it, so size and drawing agree. Setters only store values; a caller that changes
 * the style must measure and draw again to see it.
 */
package textdrawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;

/**
 * Text and style of one label: content, typeface, fill (colour or texture), alpha, background
 * effect, alignment, shadow and line spacing. It measures and draws the label for TextSticker and
 * the editor's preview.
 */
public class TextDrawer {

    /**
     * LEFT draws each line at the block's left edge; CENTER and RIGHT place it by the gap between
     * that line and the block width.
     */
    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    /**
     * The editor's shadow bar maps its stops to these ordinals, so the order is fixed. RESERVED has
     * no stop and draws no shadow.
     */
    public enum ShadowType {
        /**
         * NONE and RESERVED both reach the default branch of getPaint() and set no shadow layer.
         */
        NONE, CENTER, RIGHT_TOP, TOP, RIGHT, BOTTOM, RESERVED, LEFT_BOTTOM, LEFT, RIGHT_BOTTOM, LEFT_TOP
    }

    private String text;
    private Typeface typeface = Typeface.DEFAULT;
    /**
     * The index fields are only stored and returned here; measure() and draw() read typeface,
     * textColor and the other values instead.
     */
    private int typefaceIndex;
    private int textColor = Color.WHITE;
    private int textColorIndex;
    /**
     * Applied after the colour in getPaint(), so it overrides the colour's own alpha and also
     * fades a texture fill.
     */
    private int textAlpha = 0xff;
    private Bitmap shaderBitmap;
    private TextEffect backgroundEffect;
    private int bgColorIndex = -1;
    private int bgAlpha = 0x80;
    private TextAlign textAlign = TextAlign.CENTER;
    private ShadowType shadowType = ShadowType.NONE;
    /**
     * Extra pixels between lines on top of the font's own spacing; measure() adds it only between
     * lines.
     */
    private int lineSpacing;
    private float textSize;
    /**
     * Shared by every getPaint() call, which resets it, so a Paint returned earlier changes under
     * its holder.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawer(Context context, String text) {
        this.text = text;
        // 40 density-independent pixels in pixels: at density 2 this is 80.
        this.textSize = 40 * context.getResources().getDisplayMetrics().density;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    public void setTypefaceIndex(int typefaceIndex) {
        this.typefaceIndex = typefaceIndex;
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * A plain colour replaces a texture fill.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // Clearing the texture here means a texture has to be set after the colour, not before.
        this.shaderBitmap = null;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public void setTextColorIndex(int textColorIndex) {
        this.textColorIndex = textColorIndex;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public void setTextAlpha(int textAlpha) {
        this.textAlpha = textAlpha;
    }

    public Bitmap getShaderBitmap() {
        return shaderBitmap;
    }

    /**
     * Fills the glyphs with this bitmap, tiled; null goes back to the colour.
     */
    public void setShaderBitmap(Bitmap shaderBitmap) {
        this.shaderBitmap = shaderBitmap;
    }

    public TextEffect getBackgroundEffect() {
        return backgroundEffect;
    }

    /**
     * null removes the background.
     */
    public void setBackgroundEffect(TextEffect backgroundEffect) {
        this.backgroundEffect = backgroundEffect;
    }

    public int getBgColorIndex() {
        return bgColorIndex;
    }

    public void setBgColorIndex(int bgColorIndex) {
        this.bgColorIndex = bgColorIndex;
    }

    public int getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public TextAlign getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(TextAlign textAlign) {
        this.textAlign = textAlign;
    }

    public ShadowType getShadowType() {
        return shadowType;
    }

    public void setShadowType(ShadowType shadowType) {
        this.shadowType = shadowType;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public String[] getTextLines() {
        // The -1 limit keeps trailing empty lines: "a\n" gives two lines, "a" and "". Null text
        // counts as one empty line, so the block still has one line's height.
        return (text == null ? "" : text).split("\n", -1);
    }

    /**
     * The paint set up from the current style (typeface, size, fill, alpha and shadow).
     */
    public Paint getPaint() {
        // Starting from reset() drops the shader and shadow of the previous style, so a texture or
        // shadow removed since does not linger.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        // A recycled bitmap is skipped, so only the plain colour fills the glyphs.
        if (shaderBitmap != null && !shaderBitmap.isRecycled()) {
            paint.setShader(new BitmapShader(shaderBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        // Must follow setColor(), which replaces the alpha with the colour's own.
        paint.setAlpha(textAlpha);
        // Blur and offset grow with the text: at size 84 the radius is 7 and the offset 6 pixels.
        // Negative y moves the shadow up, negative x left.
        float radius = textSize / 12f;
        float d = textSize / 14f;
        int color = Color.argb(0xaa, 0, 0, 0);
        switch (shadowType) {
            case CENTER:
                paint.setShadowLayer(radius, 0, 0, color);
                break;
            case RIGHT_TOP:
                paint.setShadowLayer(radius, d, -d, color);
                break;
            case TOP:
                paint.setShadowLayer(radius, 0, -d, color);
                break;
            case RIGHT:
                paint.setShadowLayer(radius, d, 0, color);
                break;
            case BOTTOM:
                paint.setShadowLayer(radius, 0, d, color);
                break;
            case LEFT_BOTTOM:
                paint.setShadowLayer(radius, -d, d, color);
                break;
            case LEFT:
                paint.setShadowLayer(radius, -d, 0, color);
                break;
            case RIGHT_BOTTOM:
                paint.setShadowLayer(radius, d, d, color);
                break;
            case LEFT_TOP:
                paint.setShadowLayer(radius, -d, -d, color);
                break;
            default:
                break;
        }
        return paint;
    }

    /**
     * Size of the text block: the widest line by the stacked lines.
     */
    public Rect measure() {
        Paint p = getPaint();
        float width = 0;
        String[] lines = getTextLines();
        for (String line : lines) {
            width = Math.max(width, p.measureText(line));
        }
        // Line spacing falls only between lines: 3 lines at font spacing 50 and lineSpacing 10
        // give 3*60-10 = 170.
        float height = lines.length * (p.getFontSpacing() + lineSpacing) - lineSpacing;
        return new Rect(0, 0, (int) Math.ceil(width), (int) Math.ceil(height));
    }

    /**
     * Room the shadow and background need around the text block, the same on each side.
     */
    public int getMargin() {
        // Blur radius plus shadow offset, rounded up, plus 16 pixels: at size 84 that is 13+16 =
        // 29 on each side.
        return (int) Math.ceil(textSize / 12f + textSize / 14f) + 16;
    }

    /**
     * Draws the background effect and the lines, aligned inside the block whose top-left is (left, top)
     * and whose size is measure().
     */
    public void draw(Canvas canvas, float left, float top) {
        Rect block = measure();
        block.offset((int) left, (int) top);
        // The background goes first so the glyphs are drawn over it.
        if (backgroundEffect != null) {
            backgroundEffect.draw(canvas, block);
        }
        Paint p = getPaint();
        Paint.FontMetrics fm = p.getFontMetrics();
        // Same line step as measure(), so the last line ends at the block's bottom.
        float lineHeight = p.getFontSpacing() + lineSpacing;
        String[] lines = getTextLines();
        for (int i = 0; i < lines.length; i++) {
            float w = p.measureText(lines[i]);
            float x = left;
            if (textAlign == TextAlign.CENTER) {
                x = left + (block.width() - w) / 2f;
            } else if (textAlign == TextAlign.RIGHT) {
                x = left + block.width() - w;
            }
            // ascent is negative, so subtracting it moves the baseline down and the first line's
            // ascent starts at top.
            canvas.drawText(lines[i], x, top + i * lineHeight - fm.ascent, p);
        }
    }
}
