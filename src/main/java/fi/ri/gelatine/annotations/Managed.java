package fi.ri.gelatine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class-level marker picked up by AnnotatedBeanLoader; the class is registered as a proxied bean
 * with transaction and security interceptors.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Managed {

    /**
     * Empty means the name is derived from the short class name, e.g. OrderService gives
     * "orderService".
     */
    public abstract String name() default "";

    /**
     * Applied to the proxy bean definition and to the target and interceptor definitions
     * registered with it.
     */
    public abstract boolean lazy() default true;

    public abstract String[] aliases() default {};

    public abstract Interceptor[] interceptors() default {};
}
