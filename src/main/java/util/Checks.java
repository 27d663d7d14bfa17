/*
 * Precondition helpers that throw message-less IllegalState, IllegalArgument or NullPointer
 * exceptions; checkNotNull returns its argument so it can wrap an expression inline.
 */
package util;

public final class Checks {

    private Checks() {
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
