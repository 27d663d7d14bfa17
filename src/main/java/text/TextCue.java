/*
 * One decoded cue, holding the text to show.
 */
package text;

public class TextCue {

    public final CharSequence text;

    public TextCue(CharSequence text) {
        this.text = text;
    }
}
