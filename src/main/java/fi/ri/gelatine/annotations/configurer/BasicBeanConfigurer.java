/*
 * Registers a class as one bean definition, autowired by name, under the name from the
 * annotation's name() element or one derived from the class; subclasses adjust the definition by
 * overriding createBeanDefinition.
 */
package fi.ri.gelatine.annotations.configurer;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class BasicBeanConfigurer implements BeanConfigurer {

    public BasicBeanConfigurer() {
    }

    /**
     * Method register.
     * @param registry BeanDefinitionRegistry
     * @param annotation Annotation
     * @param clazz Class
     */
    public String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz) {
        String name = ConfigurerHelper.getName(annotation, clazz);
        RootBeanDefinition def = createBeanDefinition(clazz, annotation);
        // The returned name is the one AnnotatedBeanLoader attaches aliases to.
        registry.registerBeanDefinition(name, def);
        return name;
    }

    /**
     * Method createBeanDefinition.
     * @param clazz Class
     * @return RootBeanDefinition
     */
    protected RootBeanDefinition createBeanDefinition(Class<?> clazz, Annotation annotation) {
        // The annotation is unused here; POJOBeanConfigurer reads it.
        return new RootBeanDefinition(clazz, RootBeanDefinition.AUTOWIRE_BY_NAME);
    }
}
