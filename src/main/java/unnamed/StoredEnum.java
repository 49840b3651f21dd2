package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an enum whose constants are stored in preferences by name.
 */
@Target(ElementType.TYPE)
public @interface StoredEnum {
}
