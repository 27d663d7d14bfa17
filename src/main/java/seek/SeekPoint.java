package seek;

/**
 * Immutable pair of time and position; equality compares both fields exactly.
 */
public final class SeekPoint {

  /**
   * A {@link SeekPoint} whose {@link #timeUs} and {@link #position} are both zero.
   */
  public static final SeekPoint START = new SeekPoint(0, 0);

  /**
   * The time of the seek point, in microseconds.
   */
  public final long timeUs;

  /**
   * The position of the seek point.
   */
  public final long position;

  /**
   * @param timeUs The time of the seek point, in microseconds.
   * @param position The position of the seek point.
   */
  public SeekPoint(long timeUs, long position) {
    this.timeUs = timeUs;
    this.position = position;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || SeekPoint.class != obj.getClass()) {
      return false;
    }
    SeekPoint other = (SeekPoint) obj;
    return timeUs == other.timeUs && position == other.position;
  }

  @Override
  public int hashCode() {
    // Each long is cast to int, which keeps only its low 32 bits, so a timeUs of 4294967296 (2^32)
    // hashes like 0.
    return (int) timeUs * 31 + (int) position;
  }

  @Override
  public String toString() {
    return "[timeUs=" + timeUs + ", position=" + position + "]";
  }

}
