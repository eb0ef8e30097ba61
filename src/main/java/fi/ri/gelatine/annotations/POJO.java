/*
 * Marks a class to register as one autowired-by-name bean, with an optional name and aliases.
 */
package fi.ri.gelatine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface POJO {

    public abstract String name() default "";

    /**
     * Copied onto the bean definition's lazy-init flag.
     */
    public abstract boolean lazy() default true;

    public abstract String[] aliases() default {};
}
