package ic;

public final class b_2 {

    private b_2() {
    }

    public static void d(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }
}
