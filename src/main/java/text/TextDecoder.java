/*
 * A text decoder that takes input buffers and hands back output buffers, with a playback position,
 * flush and release.
 */
package text;

public interface TextDecoder {

    void setPositionUs(long positionUs);

    TextInputBuffer dequeueInputBuffer() throws TextDecoderException;

    void queueInputBuffer(TextInputBuffer inputBuffer) throws TextDecoderException;

    TextOutputBuffer dequeueOutputBuffer() throws TextDecoderException;

    void flush();

    void release();
}
