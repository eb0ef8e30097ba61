/*
 * Registers @POJO classes through the basic autowired-by-name definition, adding the annotation's
 * lazy flag.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import fi.ri.gelatine.annotations.POJO;
import fi.ri.gelatine.annotations.configurer.BasicBeanConfigurer;

import java.lang.annotation.Annotation;

import org.springframework.beans.factory.support.RootBeanDefinition;

public class POJOBeanConfigurer extends BasicBeanConfigurer {

    /**
     * Method createBeanDefinition.
     * @param clazz Class
     * @param annotation Annotation
     * @return RootBeanDefinition
     */
    @Override
    protected RootBeanDefinition createBeanDefinition(Class<?> clazz, Annotation annotation) {
        RootBeanDefinition def = super.createBeanDefinition(clazz, annotation);
        // The cast requires the annotation passed to register to be a POJO; anything else throws
        // ClassCastException.
        POJO pojo = (POJO) annotation;
        def.setLazyInit(pojo.lazy());
        return def;
    }
}
