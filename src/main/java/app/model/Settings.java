/*
 * Immutable wrapper around one Payload, built through Builder and encoded to bytes by
 * codec.Serializer; getData is annotated as tag 1. The payload may be null, as in DEFAULT, and
 * outside this package instances come only from builder().
 */
package app.model;

import codec.Serializer;
import codec.Tag;

public final class Settings {

    private static final Settings DEFAULT = new Builder().build();

    private final Payload data;

    Settings(Payload data) {
        this.data = data;
    }

    @Tag(tag = 1)
    public Payload getData() {
        return data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public byte[] toBytes() {
        return Serializer.encode(this);
    }

    public final static class Builder {

        private Payload data = null;

        Builder() {

        }

        public Settings build() {
            return new Settings(data);
        }

        public Builder setData(Payload value) {
            data = value;
            return this;
        }
    }
}
