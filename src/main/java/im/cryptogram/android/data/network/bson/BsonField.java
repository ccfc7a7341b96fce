/*
 * Field annotation, kept at runtime so reflection can read its key string.
 */
package im.cryptogram.android.data.network.bson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BsonField {
    String key() default "";
}
