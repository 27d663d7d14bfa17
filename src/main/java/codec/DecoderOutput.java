/*
 * Interface with no methods of its own. Its nested Owner takes back an output buffer of type S
 * through releaseOutputBuffer.
 */
package codec;

public interface DecoderOutput {

    interface Owner<S> {
        void releaseOutputBuffer(S buffer);
    }
}
