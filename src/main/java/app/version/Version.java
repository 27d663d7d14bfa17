/*
 * Immutable major.minor.patch version whose ordering, equality and hash all use one packed integer
 * code.
 */
package app.version;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Version implements Comparable<Version> {
    public static final Version BASE_VERSION = VersionDefaults.createBaseVersion();
    public static final Companion Companion = new Companion(null);
    private final int code;
    private final int major;
    private final int minor;
    private final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.code = packVersion(major, minor, patch);
    }

    // Packs the three components (each 0..255) into a single comparable int.
    private final int packVersion(int major, int minor, int patch) {
        // Each part must fit in 0..255, one byte, so the three shifted parts never overlap.
        if (!(major >= 0 && 255 >= major && minor >= 0 && 255 >= minor && patch >= 0 && 255 >= patch)) {
            throw new IllegalArgumentException("Version components are out of range: " + major + '.' + minor + '.' + patch);
        }
        // Example: 1.4.32 packs to 65536 + 1024 + 32 = 66592.
        return (major << 16) + (minor << 8) + patch;
    }

    @Override
    public int compareTo(Version other) {
        Intrinsics.checkNotNullParameter(other, "other");
        // Codes lie between 0 and 16777215, so the subtraction cannot overflow; only its sign is
        // meaningful.
        return this.code - other.code;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Anything that is not a Version, null included, becomes null here and compares unequal.
        Version version = (Version) (!(other instanceof Version) ? null : other);
        return version != null && this.code == version.code;
    }

    public int hashCode() {
        return this.code;
    }

    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
