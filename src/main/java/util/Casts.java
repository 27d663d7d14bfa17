/*
 * Returns its argument unchanged; no null check is made.
 */
package util;

public final class Casts {

    private Casts() {
    }

    public static <T> T castNonNull(T value) {
        return value;
    }
}
