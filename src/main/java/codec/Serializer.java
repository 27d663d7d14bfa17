/*
 * Collects the public zero-argument getters marked with Tag into a TreeMap keyed by field number.
 * It invokes each one and writes one protobuf record per non-null value into a byte stream. Nested
 * objects go through the same method recursively and are written as length-delimited bytes.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Protobuf wire encoding of an object's {@link Tag}-marked getters, in tag order. Null values are
 * left out; strings and nested objects are length-delimited, integers and booleans are varints.
 */
public final class Serializer {

    private Serializer() {
    }

    public static byte[] encode(Object message) {
        // A TreeMap orders fields by tag number; if two getters share a tag, only the one
        // getMethods lists last is kept.
        Map<Integer, Method> fields = new TreeMap<>();
        for (Method method : message.getClass().getMethods()) {
            Tag tag = method.getAnnotation(Tag.class);
            if (tag != null && method.getParameterTypes().length == 0) {
                fields.put(tag.tag(), method);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, Method> field : fields.entrySet()) {
            Object value;
            try {
                // Reflection failures are rethrown unchecked, so the caller gets no partial
                // output.
                value = field.getValue().invoke(message);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (value == null) {
                continue;
            }
            if (value instanceof Number || value instanceof Boolean) {
                // The key is the tag shifted left 3 with wire type 0 (varint); e.g. tag 1 gives
                // 0x08.
                writeVarint(out, (long) field.getKey() << 3);
                // Booleans become 0 or 1; a negative int is widened to a long and takes ten varint
                // bytes.
                writeVarint(out, value instanceof Boolean ? ((Boolean) value ? 1 : 0) : ((Number) value).longValue());
            } else {
                byte[] bytes = value instanceof String
                        ? ((String) value).getBytes(StandardCharsets.UTF_8) : encode(value);
                // Wire type 2 is length-delimited: the key, then the byte length, then the bytes;
                // e.g. tag 2 gives key 0x12.
                writeVarint(out, ((long) field.getKey() << 3) | 2);
                writeVarint(out, bytes.length);
                out.write(bytes, 0, bytes.length);
            }
        }
        return out.toByteArray();
    }

    private static void writeVarint(ByteArrayOutputStream out, long value) {
        // Seven bits per byte, lowest group first, with the high bit set while more follow; e.g.
        // 300 gives 0xAC 0x02.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }
}
