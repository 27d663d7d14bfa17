package palette;

/**
 * The colours the text editor offers for text and background, in strip order.
 */
public final class ColorPalette {

    private static final int[] COLORS = {
            0xffffffff, 0xfff2f2f2, 0xffd9d9d9, 0xffbfbfbf, 0xff999999, 0xff737373,
            0xff4d4d4d, 0xff262626, 0xff000000, 0xff5d4037, 0xff8d6e63, 0xffd7ccc8,
            0xffb71c1c, 0xffe53935, 0xffff8a80, 0xffe65100, 0xffff9800, 0xffffcc80,
            0xfff9a825, 0xffffeb3b, 0xfffff59d, 0xff33691e, 0xff8bc34a, 0xffccff90,
            0xff004d40, 0xff009688, 0xff84ffff, 0xff0d47a1, 0xff2196f3, 0xff82b1ff,
            0xff311b92, 0xff673ab7, 0xffb388ff, 0xff880e4f, 0xffe91e63, 0xffff80ab
    };

    public static final int colorCount = COLORS.length;

    private ColorPalette() {
    }

    public static int getColor(int index) {
        return COLORS[index];
    }
}
