/*
 * Converts SVG path data with the AndroidX parser and reports both null input and parser failures
 * as a checked ParseException.
 */
package app.layout;

import android.graphics.Path;

import java.text.ParseException;

/**
 * Turns SVG path data (the "d" attribute) into a Path.
 */
public class PathParser {

    public PathParser() {
    }

    public Path parse(String pathData) throws ParseException {
        if (pathData == null) {
            throw new ParseException("no path data", 0);
        }
        try {
            return androidx.core.graphics.PathParser.createPathFromPathData(pathData);
        } catch (RuntimeException e) {
            // The data itself becomes the message, and the parser's exception is kept as the
            // cause; the error offset is always 0.
            ParseException error = new ParseException(pathData, 0);
            error.initCause(e);
            throw error;
        }
    }
}
