/*
 * Names two kinds of message target, each carrying a lowercase string. toString returns that
 * string, and matches and fromName compare against it.
 */
package app.attribution;

public enum TargetType {

    IAM("iam"),
    NOTIFICATION("notification");

    public static final Companion Companion = new Companion();

    /**
     * Exact, case-sensitive comparison with the lowercase string, so "iam" matches IAM but "IAM"
     * does not.
     */
    public final boolean matches(String otherName) {
        return name.equals(otherName);
    }

    @Override
    public String toString() {
        return name;
    }

    private final String name;

    TargetType(String name) {
        this.name = name;
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Null or any unmatched string yields NOTIFICATION. For example "IAM" returns NOTIFICATION
         * because the match is case-sensitive.
         */
        public final TargetType fromName(String targetTypeName) {
            TargetType match = null;
            if (targetTypeName != null) {
                TargetType[] types = TargetType.values();
                for (int i = types.length; --i >= 0; ) {
                    TargetType type = types[i];
                    if (!type.matches(targetTypeName)) {
                        continue;
                    }
                    match = type;
                    break;
                }
            }
            return match != null ? match : NOTIFICATION;
        }
    }
}
