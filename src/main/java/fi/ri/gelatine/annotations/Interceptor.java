/*
 * Describes one extra interceptor bean, by name, for a managed bean's chain, placed after a given
 * interceptor class.
 */
package fi.ri.gelatine.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
public @interface Interceptor {

    public abstract String name();

    /**
     * The default, Class.class, places the interceptor first in the chain.
     */
    public abstract Class<?> after() default Class.class;
}
