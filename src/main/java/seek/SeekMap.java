package seek;

import util.Checks;

/**
 * Source of the stream duration and of the seek points for a requested time.
 */
public interface SeekMap {

  /** Returns whether seeking is supported. */
  boolean isSeekable();

  /**
   * Maps the specified time position in microseconds to offsets in the stream from which data can be
   * read.
   *
   * @param timeUs A time in microseconds.
   * @return The corresponding {@link SeekPoint}s.
   */
  SeekPoints getSeekPoints(long timeUs);

  /** Returns the duration of the stream in microseconds. */
  long getDurationUs();

  /** Holds a pair of {@link SeekPoint}s. */
  final class SeekPoints {

    /** The first seek point. */
    public final SeekPoint first;

    /** The second seek point. */
    public final SeekPoint second;

    /**
     * Creates an instance with the same {@link SeekPoint}.
     *
     * @param sharedSeekPoint The {@link SeekPoint} for both the first and second.
     */
    public SeekPoints(SeekPoint sharedSeekPoint) {
      // Passing one point twice makes first and second equal, which toString then prints as a
      // single entry.
      this(sharedSeekPoint, sharedSeekPoint);
    }

    /**
     * Creates an instance with the given SeekPoints.
     *
     * @param first The first seek point.
     * @param second the second seek point.
     */
    public SeekPoints(SeekPoint first, SeekPoint second) {
      // Both points are required, so callers never need to null-check first or second.
      this.first = Checks.checkNotNull(first);
      this.second = Checks.checkNotNull(second);
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (obj == null || SeekPoints.class != obj.getClass()) {
        return false;
      }
      SeekPoints other = (SeekPoints) obj;
      return first.equals(other.first) && second.equals(other.second);
    }

    @Override
    public int hashCode() {
      // Swapping first and second usually changes the hash, which matches equals comparing by
      // position.
      return first.hashCode() * 31 + second.hashCode();
    }

    @Override
    public String toString() {
      return "[" + first + (first.equals(second) ? "" : ", " + second) + "]";
    }
  }


  /** A seek map that doesn't support seeking and always returns the same seek points. */
  class ConstantSeekMap implements SeekMap {

    private final long durationUs;
    private final SeekPoints seekPoints;

    public ConstantSeekMap(long durationUs) {
      // A start position of 0 reuses the shared SeekPoint.START instead of creating a new point.
      this(durationUs, /* startPosition= */ 0);
    }

    public ConstantSeekMap(long durationUs, long startPosition) {
      this.durationUs = durationUs;
      // Every point has time 0; a nonzero startPosition only moves the position.
      seekPoints = new SeekPoints(startPosition == 0 ? SeekPoint.START : new SeekPoint(0,
          startPosition));
    }

    @Override
    public boolean isSeekable() {
      return false;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
      // The requested time is ignored, and every call returns the same instance.
      return seekPoints;
    }

    @Override
    public long getDurationUs() {
      return durationUs;
    }

  }
}
