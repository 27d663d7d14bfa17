/*
 * Holds the factory for the base version 1.4.32 used by Version.BASE_VERSION.
 */
package app.version;

final class VersionDefaults {
    public static final VersionDefaults INSTANCE = new VersionDefaults();

    private VersionDefaults() {
    }

    public static final Version createBaseVersion() {
        return new Version(1, 4, 32);
    }
}
