/*
 * Lists the security config attributes required to call the annotated method; each string becomes
 * one SecurityConfig.
 */
package fi.ri.gelatine.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SecureMethod {

    public abstract String[] configAttributes();
}
