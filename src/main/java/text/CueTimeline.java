/*
 * Event times and cues of a decoded text track, queried by time.
 */
package text;

import java.util.List;

public interface CueTimeline {

    int getEventTimeCount();

    long getEventTime(int index);

    int getNextEventTimeIndex(long timeUs);

    List<TextCue> getCues(long timeUs);
}
