/*
 * Field annotation that TableMapper reads to map a field to a table column, with its SQL type
 * code, primary-key flag and nullability.
 */
package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String columnName() default "";
    boolean forceInteger() default false;
    /**
     * The default 8 tells TableMapper to work out the type code from the field's Java type
     * instead.
     */
    int sqlType() default 8;
    boolean primaryKey() default false;
    boolean nullable() default true;
}
