/*
 * Marks a parameter whose Identifiable argument is reloaded by id before the method runs.
 */
package fi.ri.gelatine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Detached {
}
