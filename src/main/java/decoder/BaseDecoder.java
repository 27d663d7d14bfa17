/*
 * Pools ten input buffers and two output buffers for a subtitle decoder, and processes queued
 * input in timestamp order as the playback position advances. Callers dequeue one input buffer,
 * fill it and queue it back before taking another. Queued buffers wait in a priority queue.
 * dequeueOutputBuffer drains the buffers due at or before the current position and has the
 * subclass decode each one. When canOutput reports a ready result, it wraps createSubtitle's
 * timeline in a free output buffer. Output buffers return to the pool through their release
 * callback.
 */
package decoder;

import codec.DecoderOutput;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

import text.CueTimeline;
import text.TextDecoder;
import text.TextDecoderException;
import text.TextInputBuffer;
import text.TextOutputBuffer;

import util.Casts;
import util.Checks;

abstract class BaseDecoder implements TextDecoder {

  /**
   * Free input buffers; dequeueInputBuffer returns null once all ten are in use.
   */
  private final ArrayDeque<SortableInputBuffer> availableInputBuffers;

  private final PriorityQueue<SortableInputBuffer> queuedInputBuffers;
  private final ArrayDeque<TextOutputBuffer> availableOutputBuffers;

  /**
   * The single buffer handed out and not yet queued back; at most one input is outstanding at a
   * time.
   */
  private SortableInputBuffer currentInputBuffer;
  /**
   * Stamped on each queued buffer so equal timestamps keep arrival order; reset to 0 by flush.
   */
  private long nextSequenceNumber;
  private long playbackPositionUs;

  public BaseDecoder() {
    availableInputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 10; i++) {
      availableInputBuffers.add(new SortableInputBuffer());
    }
    availableOutputBuffers = new ArrayDeque<>();
    for (int i = 0; i < 2; i++) {
      availableOutputBuffers.add(new ReleasableOutputBuffer(this::releaseOutputBuffer));
    }
    queuedInputBuffers = new PriorityQueue<>();
  }

  @Override
  public void setPositionUs(long positionUs) {
    playbackPositionUs = positionUs;
  }


  @Override
  public void flush() {
    // Returns every queued and outstanding input buffer to the pool; output buffers already handed
    // to callers stay with them.
    nextSequenceNumber = 0;
    playbackPositionUs = 0;
    while (!queuedInputBuffers.isEmpty()) {
      releaseInputBuffer(Casts.castNonNull(queuedInputBuffers.poll()));
    }
    if (currentInputBuffer != null) {
      releaseInputBuffer(currentInputBuffer);
      currentInputBuffer = null;
    }
  }

  @Override
  public TextInputBuffer dequeueInputBuffer() throws TextDecoderException {
    // Throws if the previously dequeued buffer has not been queued back yet.
    Checks.checkState(currentInputBuffer == null);
    if (availableInputBuffers.isEmpty()) {
      return null;
    }
    currentInputBuffer = availableInputBuffers.pollFirst();
    return currentInputBuffer;
  }

  @Override
  public TextOutputBuffer dequeueOutputBuffer() throws TextDecoderException {
    // With no free output buffer nothing is drained, so due inputs wait until a caller releases
    // one.
    if (availableOutputBuffers.isEmpty()) {
      return null;
    }
    // Example: at position 5000, buffers due at 3000 and 4000 are both decoded in one call only if
    // the first yields no output; the first output returned ends the call.
    while (!queuedInputBuffers.isEmpty() && Casts.castNonNull(queuedInputBuffers.peek()).timeUs <= playbackPositionUs) {
      SortableInputBuffer inputBuffer = Casts.castNonNull(queuedInputBuffers.poll());
      TextOutputBuffer outputBuffer;
      if (inputBuffer.isEndOfStream()) {
        outputBuffer = Casts.castNonNull(availableOutputBuffers.pollFirst());
        // End-of-stream input yields an output buffer with no content, flagged end-of-stream.
        outputBuffer.addFlag(TextInputBuffer.FLAG_END_OF_STREAM);
      } else {
        decode(inputBuffer);
        if (canOutput()) {
          CueTimeline subtitle = createSubtitle();
          outputBuffer = Casts.castNonNull(availableOutputBuffers.pollFirst());
          outputBuffer.setContent(
              inputBuffer.timeUs, subtitle, Long.MAX_VALUE);
        } else {
          // Input that produced no output goes back to the pool, and the loop moves on to the next
          // due buffer.
          releaseInputBuffer(inputBuffer);
          continue;
        }
      }
      // Reached by both the end-of-stream and the subtitle branch, so the input buffer is recycled
      // in either case.
      releaseInputBuffer(inputBuffer);
      return outputBuffer;
    }
    return null;
  }

  protected abstract CueTimeline createSubtitle();

  protected abstract void decode(TextInputBuffer inputBuffer);

  /**
   * Gives subclasses a free output buffer directly, or null when both are in use.
   */
  protected final TextOutputBuffer pollOutputBuffer() {
    return availableOutputBuffers.pollFirst();
  }

  protected abstract boolean canOutput();

  protected final long getPlaybackPositionUs() {
    return playbackPositionUs;
  }

  @Override
  public void queueInputBuffer(TextInputBuffer inputBuffer) throws TextDecoderException {
    // Only the buffer returned by the last dequeueInputBuffer may be queued; any other buffer
    // throws.
    Checks.checkArgument(inputBuffer == currentInputBuffer);
    SortableInputBuffer subtitleInputBuffer = (SortableInputBuffer) inputBuffer;
    // Decode-only buffers go straight back to the pool and are never decoded.
    if (subtitleInputBuffer.isDecodeOnly()) {
      releaseInputBuffer(subtitleInputBuffer);
    } else {
      // Post-increment: the first buffer queued after a flush gets sequence number 0.
      subtitleInputBuffer.sequenceNumber = nextSequenceNumber++;
      queuedInputBuffers.add(subtitleInputBuffer);
    }
    currentInputBuffer = null;
  }

  @Override
  public void release() {}

  /**
   * Cleared before pooling so a reused buffer starts empty.
   */
  private void releaseInputBuffer(SortableInputBuffer inputBuffer) {
    inputBuffer.clear();
    availableInputBuffers.add(inputBuffer);
  }

  /**
   * Reached from ReleasableOutputBuffer.release, which passes itself back here.
   */
  protected void releaseOutputBuffer(TextOutputBuffer outputBuffer) {
    outputBuffer.clear();
    availableOutputBuffers.add(outputBuffer);
  }

  private static final class SortableInputBuffer extends TextInputBuffer
      implements Comparable<SortableInputBuffer> {

    private long sequenceNumber;

    // End-of-stream buffers sort last; others by time, then by queue order.
    @Override
    public int compareTo(SortableInputBuffer other) {
      if (isEndOfStream() != other.isEndOfStream()) {
        return isEndOfStream() ? 1 : -1;
      }
      // The difference is reduced to its sign before returning, so the int result never overflows;
      // e.g. times 1000 and 3000 give -1.
      long delta = timeUs - other.timeUs;
      if (delta == 0) {
        delta = sequenceNumber - other.sequenceNumber;
        if (delta == 0) {
          return 0;
        }
      }
      return delta > 0 ? 1 : -1;
    }
  }

  private static final class ReleasableOutputBuffer extends TextOutputBuffer {

    private DecoderOutput.Owner<ReleasableOutputBuffer> callback;

    public ReleasableOutputBuffer(DecoderOutput.Owner<ReleasableOutputBuffer> callback) {
      this.callback = callback;
    }

    @Override
    public final void release() {
      // Sends the buffer back to the owning decoder's pool.
      callback.releaseOutputBuffer(this);
    }
  }
}
