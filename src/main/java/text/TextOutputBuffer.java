/*
 * Wraps a decoded CueTimeline and moves its times into the stream's time base by the offset given
 * to setContent(). Times passed in are shifted back before the wrapped call, and event times
 * coming out are shifted forward.
 */
package text;

import java.util.List;

/**
 * Decoded cues of one input buffer; times are shifted by the subsample offset, which
 * Long.MAX_VALUE sets to the buffer's own time.
 */
public abstract class TextOutputBuffer implements CueTimeline {

    public long timeUs;
    private int flags;
    private CueTimeline timeline;
    private long subsampleOffsetUs;

    public void addFlag(int flag) {
        flags |= flag;
    }

    public boolean isEndOfStream() {
        return (flags & TextInputBuffer.FLAG_END_OF_STREAM) != 0;
    }

    public void setContent(long timeUs, CueTimeline timeline, long subsampleOffsetUs) {
        this.timeUs = timeUs;
        this.timeline = timeline;
        // Example: timeUs 2000000 with offset Long.MAX_VALUE stores an offset of 2000000, so a
        // timeline event at 500000 is reported at 2500000.
        this.subsampleOffsetUs = subsampleOffsetUs == Long.MAX_VALUE ? timeUs : subsampleOffsetUs;
    }

    @Override
    public int getEventTimeCount() {
        return timeline.getEventTimeCount();
    }

    @Override
    public long getEventTime(int index) {
        return timeline.getEventTime(index) + subsampleOffsetUs;
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        return timeline.getNextEventTimeIndex(timeUs - subsampleOffsetUs);
    }

    @Override
    public List<TextCue> getCues(long timeUs) {
        return timeline.getCues(timeUs - subsampleOffsetUs);
    }

    /**
     * Drops the timeline, so setContent() must run again before the CueTimeline methods are
     * called.
     */
    public void clear() {
        flags = 0;
        timeUs = 0;
        timeline = null;
        subsampleOffsetUs = 0;
    }

    public abstract void release();
}
