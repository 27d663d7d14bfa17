/*
 * Checked error thrown by the TextDecoder buffer calls.
 */
package text;

public class TextDecoderException extends Exception {
}
