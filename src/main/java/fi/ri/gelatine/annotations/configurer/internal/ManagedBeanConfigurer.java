/*
 * Turns a @Managed class into a ProxyFactoryBean registered under the bean's name, plus per-bean
 * transaction, security, detached-refresh and target definitions named after it. The proxy's
 * interceptorNames list is built in a fixed order. Extra interceptors from @Managed.interceptors()
 * are spliced in right after the entry whose class matches their after() value. The annotation's
 * lazy flag is applied to the proxy and to every definition registered here.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import fi.ri.gelatine.annotations.Interceptor;
import fi.ri.gelatine.annotations.Managed;
import fi.ri.gelatine.annotations.configurer.BeanConfigurer;
import fi.ri.gelatine.annotations.configurer.ConfigurerHelper;
import fi.ri.gelatine.core.springframework.PostTransactionInterceptor;
import fi.ri.gelatine.core.springframework.PreTransactionInterceptor;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import net.sf.acegisecurity.intercept.method.aopalliance.MethodSecurityInterceptor;

import org.apache.commons.collections.MultiHashMap;
import org.apache.commons.collections.MultiMap;
import org.springframework.aop.framework.ProxyFactoryBean;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.transaction.interceptor.TransactionInterceptor;

public class ManagedBeanConfigurer implements BeanConfigurer {

    /**
     * Method register.
     * @param registry BeanDefinitionRegistry
     * @param annotation Annotation
     * @param clazz Class
     */
    public String register(BeanDefinitionRegistry registry, Annotation annotation, Class<?> clazz) {
        String name = ConfigurerHelper.getName(annotation, clazz);
        // The cast requires the annotation to be @Managed; AnnotatedBeanLoader passes the one
        // mapped to this configurer.
        Managed service = (Managed) annotation;

        // Example: an Interceptor with name audit and after TransactionInterceptor.class maps
        // TransactionInterceptor.class to [audit].
        MultiMap additionalInterceptors = findAdditionalInterceptors(service);
        List<String> names = registerInterceptors(registry, clazz, name, additionalInterceptors, service.lazy());

        RootBeanDefinition def = registerProxy(registry, name, names);
        def.setLazyInit(service.lazy());

        return name;
    }

    private MultiMap findAdditionalInterceptors(Managed service) {
        MultiMap interceptors = new MultiHashMap();
        for (Interceptor interceptor : service.interceptors()) {
            // Several interceptors may share an after() class; they keep their declaration order.
            interceptors.put(interceptor.after(), interceptor.name());
        }
        return interceptors;
    }

    private RootBeanDefinition registerProxy(BeanDefinitionRegistry registry, String name, List<String> names) {
        MutablePropertyValues values = new MutablePropertyValues();
        // The proxy resolves each of these names as a bean when it builds its chain, so order here
        // is invocation order.
        PropertyValue value = new PropertyValue("interceptorNames",  names.toArray(new String[names.size()]));
        values.addPropertyValue(value);
        // A class proxy, so invocations carry the class's methods, which hold the annotations.
        values.addPropertyValue(new PropertyValue("proxyTargetClass", Boolean.TRUE));
        RootBeanDefinition def = new RootBeanDefinition(ProxyFactoryBean.class, values, true);
        registry.registerBeanDefinition(name, def);
        return def;
    }

    /**
     * Resulting order: Class.class extras, then preTransactionInterceptor, Transaction,
     * postTransactionInterceptor, Security only if a method is secured, Detached and Target, each
     * followed by the extras keyed to its class.
     */
    private List<String> registerInterceptors(BeanDefinitionRegistry registry, Class clazz, String name, MultiMap additionalInterceptors, boolean lazy) {
        List<String> names = new ArrayList<String>();
        // Example: name orderService gives orderServiceTransaction, orderServiceSecurity,
        // orderServiceDetached and orderServiceTarget.
        String transactionInterceptorName = name + "Transaction";
        String securityInterceptorName = name + "Security";
        String detachedInterceptorName = name + "Detached";
        String targetBeanName = name + "Target";

        TransactionInterceptorFactory txFactory = new TransactionInterceptorFactory();
        MethodSecurityInterceptorFactory securityFactory = new MethodSecurityInterceptorFactory();

        // Registering interceptors for Class before anything else.
        registerAdditionalInterceptors(Class.class, names, additionalInterceptors);

        // PreTransactionInterceptor
        registerInterceptor("preTransactionInterceptor", PreTransactionInterceptor.class, names, additionalInterceptors);

        // TransactionInterceptor
        registerDefinition(registry, transactionInterceptorName, TransactionInterceptor.class, txFactory.createDefinition(clazz), names, additionalInterceptors, lazy);

        // PostTransactionInterceptor
        registerInterceptor("postTransactionInterceptor", PostTransactionInterceptor.class, names, additionalInterceptors);

        // SecurityInterceptor
        registerDefinition(registry, securityInterceptorName, MethodSecurityInterceptor.class, securityFactory.createDefinition(clazz), names, additionalInterceptors, lazy);

        // DetachedIdentifiableRefreshInterceptor
        registerDefinition(registry, detachedInterceptorName, DetachedIdentifiableRefreshInterceptor.class, createInterceptor(DetachedIdentifiableRefreshInterceptor.class), names, additionalInterceptors, lazy);

        // TargetBean
        registerDefinition(registry, targetBeanName, clazz, createInterceptor(clazz), names, additionalInterceptors, lazy);
        // The pre- and post-transaction entries are only names here; beans with those names must
        // be defined elsewhere for the proxy to resolve them.
        return names;
    }

    private RootBeanDefinition createInterceptor(Class clazz) {
        // Autowired by name, so the collaborators of the target or interceptor come from beans
        // whose names match their properties.
        return new RootBeanDefinition(clazz, RootBeanDefinition.AUTOWIRE_BY_NAME, false);
    }

    private void registerInterceptor(String name, Class clazz, List<String> names, MultiMap additionalInterceptors) {
        // Only the name is added; no definition is registered.
        names.add(name);
        registerAdditionalInterceptors(clazz, names, additionalInterceptors);
    }

    private void registerDefinition(BeanDefinitionRegistry registry, String name, Class clazz, RootBeanDefinition def, List<String> names, MultiMap additionalInterceptors, boolean lazy) {
        // A null definition, as the security factory returns when no method is secured, is
        // skipped, but extras keyed to its class are still appended.
        if (def != null) {
            def.setLazyInit(lazy);
            registry.registerBeanDefinition(name, def);
            names.add(name);
        }
        registerAdditionalInterceptors(clazz, names, additionalInterceptors);
    }

    private void registerAdditionalInterceptors(Class clazz, List<String> names, MultiMap additionalInterceptors) {
        if (additionalInterceptors.containsKey(clazz)) {
            // MultiHashMap keeps each key's values in a list, so the cast holds and order is
            // preserved.
            List<String> additionalNames = (List<String>) additionalInterceptors.get(clazz);
            names.addAll(additionalNames);
        }
    }
}
