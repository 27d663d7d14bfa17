/*
 * Checks that a BaseDecoder subclass hands back queued input only once the playback position
 * reaches that input's time, ordered by time rather than by queue order. It also checks that a due
 * end-of-stream waits while every output buffer is still held. The nested CueDecoder turns each
 * input's UTF-8 bytes into one cue and wraps it in a StaticCueTimeline. The queue helper fills and
 * submits an input buffer, and the test then moves the position and dequeues output.
 */
package decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import text.CueTimeline;
import text.TextCue;
import text.TextInputBuffer;
import text.TextOutputBuffer;

/** BaseDecoder holds timed input until the playback position reaches it; its output's cues follow the position. */
public class CoreBaseDecoderTest {

    /**
     * decode keeps the one cue it built, and createSubtitle wraps that kept list. The field is
     * never cleared, so canOutput stays true from the first decode onward.
     */
    private static final class CueDecoder extends BaseDecoder {
        private List<TextCue> decoded;

        @Override
        protected CueTimeline createSubtitle() {
            return new StaticCueTimeline(decoded);
        }

        @Override
        protected void decode(TextInputBuffer inputBuffer) {
            decoded = Collections.singletonList(new TextCue(new String(inputBuffer.data, StandardCharsets.UTF_8)));
        }

        @Override
        protected boolean canOutput() {
            return decoded != null;
        }
    }

    /**
     * The buffer must come from dequeueInputBuffer and go back through queueInputBuffer; only its
     * time and bytes are set here.
     */
    private static void queue(CueDecoder decoder, long timeUs, String text) throws Exception {
        TextInputBuffer input = decoder.dequeueInputBuffer();
        input.timeUs = timeUs;
        input.data = text.getBytes(StandardCharsets.UTF_8);
        decoder.queueInputBuffer(input);
    }

    @Test
    public void outputComesWhenItsTimeIsReachedAndItsCuesFollowThePosition() throws Exception {
        CueDecoder decoder = new CueDecoder();
        // The later input is queued first, so the output that arrives at 2000 being the 1000 one
        // shows the decoder orders by time.
        queue(decoder, 3_000, "second");
        queue(decoder, 1_000, "first");

        // 500 is before both input times, so nothing is due yet.
        decoder.setPositionUs(500);
        assertNull(decoder.dequeueOutputBuffer());

        decoder.setPositionUs(2_000);
        TextOutputBuffer first = decoder.dequeueOutputBuffer();
        assertEquals(1_000, first.timeUs);
        assertEquals("first", first.getCues(2_000).get(0).text);
        // 999 is one microsecond before the cue's time, so no cue shows; event 0 of the output is
        // that same 1000.
        assertTrue(first.getCues(999).isEmpty());
        assertEquals(1_000, first.getEventTime(0));
        // At 2000 the 3000 input is still not due.
        assertNull(decoder.dequeueOutputBuffer());

        decoder.setPositionUs(3_000);
        TextOutputBuffer second = decoder.dequeueOutputBuffer();
        assertEquals("second", second.getCues(3_000).get(0).text);

        // Both output buffers are held: a due end-of-stream waits until one is released.
        TextInputBuffer end = decoder.dequeueInputBuffer();
        end.addFlag(TextInputBuffer.FLAG_END_OF_STREAM);
        decoder.queueInputBuffer(end);
        assertNull(decoder.dequeueOutputBuffer());
        // Releasing one held output frees room for the end-of-stream output that was already due.
        first.release();
        assertTrue(decoder.dequeueOutputBuffer().isEndOfStream());
    }
}
