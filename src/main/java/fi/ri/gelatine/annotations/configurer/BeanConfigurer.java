package fi.ri.gelatine.annotations.configurer;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * Turns one annotated class into bean definitions and returns the name that aliases attach to.
 */
public interface BeanConfigurer {

    /**
     * Method register.
     * @param registry BeanDefinitionRegistry
     * @param annotation Annotation
     * @param clazz Class
     */
    public abstract String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz);
}
