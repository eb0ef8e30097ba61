/*
 * Builds a MethodSecurityInterceptor definition whose objectDefinitionSource maps each public
 * method annotated with @SecureMethod to that annotation's config attributes. It returns null when
 * no method is annotated, which ManagedBeanConfigurer takes to mean no security interceptor for
 * the bean.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import fi.ri.gelatine.annotations.SecureMethod;

import java.lang.reflect.Method;

import net.sf.acegisecurity.ConfigAttributeDefinition;
import net.sf.acegisecurity.SecurityConfig;
import net.sf.acegisecurity.intercept.method.MethodDefinitionMap;
import net.sf.acegisecurity.intercept.method.aopalliance.MethodSecurityInterceptor;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.RootBeanDefinition;

public class MethodSecurityInterceptorFactory {

    public RootBeanDefinition createDefinition(Class<?> clazz) {
        MethodDefinitionMap methodDefinitions = createMap(clazz);

        if (methodDefinitions.getMethodMapSize() == 0) {
            return null;
        } else {
            MutablePropertyValues values = new MutablePropertyValues();
            PropertyValue value = new PropertyValue("objectDefinitionSource", methodDefinitions);
            values.addPropertyValue(value);
            // Other collaborators are filled by autowiring by name.
            RootBeanDefinition def = new RootBeanDefinition(MethodSecurityInterceptor.class, RootBeanDefinition.AUTOWIRE_BY_NAME, false);
            def.setPropertyValues(values);
            return def;
        }
    }

    /**
     * Method createMap.
     * @param clazz Class
     * @return MethodDefinitionMap
     */
    private MethodDefinitionMap createMap(Class<?> clazz) {
        MethodDefinitionMap map = new MethodDefinitionMap();
        // getMethods also returns inherited public methods; an inherited one keeps the annotations
        // of the class that declares it.
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            // The lookup on clazz by name and parameter types returns null, and so skips the
            // method, if it throws.
            Method realMethod = getImplementingMethod(method, clazz);
            if (realMethod != null && realMethod.isAnnotationPresent(SecureMethod.class)) {
                ConfigAttributeDefinition def = getConfigAttributeDefinition(realMethod.getAnnotation(SecureMethod.class));
                // The map is keyed by the method from getMethods.
                map.addSecureMethod(method, def);
            }
        }
        return map;
    }

    /**
     * Method getImplementingMethod.
     * @param interfaceMethod Method
     * @param clazz Class
     * @return Method
     */
    private Method getImplementingMethod(Method interfaceMethod, Class<?> clazz) {
        try {
            return clazz.getMethod(interfaceMethod.getName(), interfaceMethod.getParameterTypes());
        } catch (Exception e) {
            return null;
        }
    }

    private ConfigAttributeDefinition getConfigAttributeDefinition(SecureMethod annotation) {
        ConfigAttributeDefinition def = new ConfigAttributeDefinition();
        for (String attr : annotation.configAttributes()) {
            // Example: configAttributes {ROLE_ADMIN, ROLE_USER} yields a definition holding two
            // SecurityConfig entries.
            def.addConfigAttribute(new SecurityConfig(attr));
        }
        return def;
    }
}
