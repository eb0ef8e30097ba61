/*
 * Builds a TransactionInterceptor definition whose transactionAttributes give every public method
 * of the class, inherited ones included, required propagation with rollback on any Throwable.
 * Methods annotated @Transactional(readOnly = true) also get readOnly. Only the readOnly element
 * of a method-level @Transactional is read.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import java.lang.reflect.Method;
import java.util.Properties;

import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class TransactionInterceptorFactory {

    /**
     * Method createDefinition.
     * @param clazz Class
     * @return RootBeanDefinition
     */
    public RootBeanDefinition createDefinition(Class clazz) {
        Properties attrs = createAttributes(clazz);

        MutablePropertyValues values = new MutablePropertyValues();
        PropertyValue value = new PropertyValue("transactionAttributes", attrs);
        values.addPropertyValue(value);

        // Remaining properties are filled by autowiring by name.
        RootBeanDefinition def = new RootBeanDefinition(TransactionInterceptor.class, RootBeanDefinition.AUTOWIRE_BY_NAME, false);
        def.setPropertyValues(values);
        return def;
    }

    /**
     * Method createAttributes.
     * @param clazz Class
     * @return Properties
     */
    private Properties createAttributes(Class clazz) {
        Properties attrs = new Properties();
        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            Method realMethod = getImplementingMethod(method, clazz);
            if (realMethod != null) {
                String attr = createAttributeString(realMethod);
                // Keyed by method name only, so overloads share one entry and the later one in
                // getMethods order wins.
                attrs.put(realMethod.getName(), attr);
            }
        }
        return attrs;
    }

    /**
     * Method createAttributeString.
     * @param method Method
     * @return String
     */
    private String createAttributeString(Method method) {
        if (method.isAnnotationPresent(Transactional.class)) {
            Transactional tx = method.getAnnotation(Transactional.class);
            if (tx.readOnly()) {
                // The leading minus in -java.lang.Throwable marks a rollback rule, so checked
                // exceptions roll back too.
                return "PROPAGATION_REQUIRED,readOnly,-java.lang.Throwable";
            }
        }
        // Used both for unannotated methods and for @Transactional without readOnly.
        return "PROPAGATION_REQUIRED,-java.lang.Throwable";
    }

    private Method getImplementingMethod(Method interfaceMethod, Class clazz) {
        try {
            return clazz.getMethod(interfaceMethod.getName(), interfaceMethod.getParameterTypes());
        } catch (Exception e) {
            // A lookup that throws yields null, and the method gets no attribute.
            return null;
        }
    }
}
