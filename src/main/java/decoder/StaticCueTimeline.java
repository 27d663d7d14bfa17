/*
 * A subtitle timeline with a single event at time zero: the same cue list applies from zero
 * onward, and no cues apply before it.
 */
package decoder;

import java.util.Collections;
import java.util.List;

import text.CueTimeline;
import text.TextCue;

import util.Checks;

final class StaticCueTimeline implements CueTimeline {

  private final List<TextCue> cues;

  public StaticCueTimeline(List<TextCue> cues) {
    this.cues = cues;
  }

  @Override
  public int getEventTimeCount() {
    return 1;
  }

  @Override
  public long getEventTime(int index) {
    Checks.checkArgument(index == 0);
    return 0;
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // Before zero the next event is index 0; from zero onward there is none, which is signalled by
    // -1.
    return timeUs < 0 ? 0 : -1;
  }

  @Override
  public List<TextCue> getCues(long timeUs) {
    return timeUs >= 0 ? cues : Collections.emptyList();
  }
}
