/*
 * Encoded text sample with its time and bit flags; addFlag ORs flags in, and clear() empties
 * everything so the buffer can be filled again.
 */
package text;

public class TextInputBuffer {

    public static final int FLAG_END_OF_STREAM = 4;
    public static final int FLAG_DECODE_ONLY = 0x80000000;

    public long timeUs;
    public byte[] data;
    private int flags;

    public void addFlag(int flag) {
        flags |= flag;
    }

    public boolean isEndOfStream() {
        return (flags & FLAG_END_OF_STREAM) != 0;
    }

    public boolean isDecodeOnly() {
        return (flags & FLAG_DECODE_ONLY) != 0;
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
        data = null;
    }
}
