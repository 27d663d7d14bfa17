/*
 * Classifies attribution as direct, indirect, unattributed or disabled. Each value has its own
 * predicate, and the nested companion looks a value up by name. Direct and indirect both count as
 * attributed.
 */
package app.attribution;

public enum AttributionType {
    DIRECT,

    INDIRECT,

    UNATTRIBUTED,

    DISABLED;

    public static final AttributionType.Companion Companion = new AttributionType.Companion();

    /**
     * True for DIRECT and INDIRECT only; UNATTRIBUTED and DISABLED both give false.
     */
    public final boolean isAttributed() {
        return isDirect() || isIndirect();
    }

    public final boolean isDirect() {
        return this == DIRECT;
    }

    public final boolean isDisabled() {
        return this == DISABLED;
    }

    public final boolean isIndirect() {
        return this == INDIRECT;
    }

    public final boolean isUnattributed() {
        return this == UNATTRIBUTED;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Compares each constant name without regard to case, scanning from the last constant
         * down. For example "direct" gives DIRECT, while null or "foo" falls back to UNATTRIBUTED,
         * so the result is never null.
         */
        public final AttributionType fromName(String attributionTypeName) {
            AttributionType match = null;
            if (attributionTypeName != null) {
                AttributionType[] types = AttributionType.values();
                for (int i = types.length; --i >= 0; ) {
                    AttributionType type = types[i];
                    if (!type.name().equalsIgnoreCase(attributionTypeName)) {
                        continue;
                    }
                    match = type;
                    break;
                }
            }
            return match != null ? match : UNATTRIBUTED;
        }
    }
}
