/*
 * Runtime retention lets Serializer read the field number by reflection; the annotation can be
 * placed only on methods.
 */
package codec;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Protobuf field number of the getter it marks (read by Serializer).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Tag {
    int tag();
}
