/*
 * Scans class-file resources at start-up and registers a bean definition for each class carrying
 * an annotation it has a configurer for. Spring hands it a resource loader, which must be a
 * ResourcePatternResolver, before postProcessBeanFactory runs, and locationPattern and
 * packagePrefix must be set by then too. Each matching resource path is turned into a class name
 * and the class is loaded. Its first annotation whose type is a key in beanConfigurers picks the
 * BeanConfigurer, which registers the definition and returns its name. Any aliases() of that
 * annotation are then attached to that name.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import fi.ri.gelatine.annotations.configurer.BeanConfigurer;
import fi.ri.gelatine.core.reflect.ReflectionHelper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.FatalBeanException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.core.io.support.ResourcePatternResolver;

public class AnnotatedBeanLoader implements ResourceLoaderAware, BeanFactoryPostProcessor {

    private ResourcePatternResolver resourceLoader;
    private String locationPattern;
    private String packagePrefix;
    /**
     * Keyed by annotation type; replaced wholesale by either setter.
     */
    private Map<Class<?>,BeanConfigurer> beanConfigurers = new HashMap<Class<?>,BeanConfigurer>();


    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        Resource[] resources = getResources();
        // Example: packagePrefix fi.ri becomes fi/ri, which is matched against URL paths.
        String pathPrefix = packagePrefix.replace('.', '/');
        for (int i = 0; i < resources.length; i++) {
            Resource resource = resources[i];
            String resourceName = findResourceName(resource, pathPrefix);
            if (resourceName != null) {
                // Example: fi/ri/app/FooService becomes fi.ri.app.FooService.
                String className = resourceName.replace('/', '.').trim();
                registerIfAnnotated(beanFactory, className);
            }
        }
    }

    /**
     * Method getResources.
     * @return  Resource[]
     */
    private Resource[] getResources() {
        try {
            return resourceLoader.getResources(locationPattern);
        } catch (IOException e) {
            // An unreadable location pattern stops context start-up rather than registering
            // nothing.
            throw new FatalBeanException("Cannot load resources from '" + locationPattern+"'", e);
        }
    }

    /**
     * Method findResourceName.
     * @param resource Resource
     * @param pathPrefix String
     * @return String
     */
    private String findResourceName(Resource resource, String pathPrefix) {
        try {
            // The class name starts at the first place the prefix occurs in the path, so anything
            // before it, such as a classes directory, is dropped.
            int index = resource.getURL().getPath().indexOf(pathPrefix);
            if (index != -1 && resource.getURL().getPath().endsWith(".class")){
                String resourceName = resource.getURL().getPath().substring(index);
                // Strips the six characters of the .class suffix.
                resourceName = resourceName.substring(0, resourceName.length()-6);
                return resourceName;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Method registerIfAnnotated.
     * @param beanFactory ConfigurableListableBeanFactory
     * @param className String
     */
    private void registerIfAnnotated(ConfigurableListableBeanFactory beanFactory, String className) {
        // Class names that Class.forName cannot find are skipped.
        if (isClass(className)) {
            Class<?> clazz = ReflectionHelper.findClass(className);
            Annotation annotation = findAnnotation(clazz);
            if (annotation != null) {
                BeanConfigurer configurer = beanConfigurers.get(annotation.annotationType());
                // The cast requires the bean factory to also be a BeanDefinitionRegistry;
                // otherwise a ClassCastException is thrown.
                String name = configurer.register((BeanDefinitionRegistry) beanFactory, annotation, clazz);
                registerAliases(beanFactory, name, annotation);
            }
        }
    }

    /**
     * Method registerAliases.
     * @param beanFactory ConfigurableListableBeanFactory
     * @param name String
     * @param annotation Annotation
     */
    private void registerAliases(ConfigurableListableBeanFactory beanFactory, String name, Annotation annotation) {
        try {
            // Looked up by reflection because the configured annotation types share no common type
            // that declares an aliases() element.
            Method aliases = annotation.getClass().getDeclaredMethod("aliases");
            String[] aliasNames = (String[]) aliases.invoke(annotation);
            for (String alias : aliasNames) {
                beanFactory.registerAlias(name, alias);
            }
            return;
        } catch (NoSuchMethodException e) {
            // Annotations without an aliases() element register no aliases.
        } catch (Exception e) {
            throw new FatalBeanException("Cannot register aliases of '" + name + "'", e);
        }
    }

    /**
     * Method isClass.
     * @param className String
     * @return boolean
     */
    private boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Method findAnnotation.
     * @param clazz Class
     * @return Annotation
     */
    private Annotation findAnnotation(Class<?> clazz) {
        Annotation[] annotations = clazz.getAnnotations();
        // Only one annotation is used per class: the first, in getAnnotations order, that has a
        // configurer.
        for (Annotation annotation : annotations) {
            if (beanConfigurers.containsKey(annotation.annotationType())) {
                return annotation;
            }
        }
        // With no configured annotation, the class is not registered.
        return null;
    }

    public void setResourceLoader(ResourceLoader resourceLoader) {
        // Any loader that is not a ResourcePatternResolver fails here with a ClassCastException.
        this.resourceLoader = (ResourcePatternResolver) resourceLoader;
    }

    public void setLocationPattern(String locationPattern) {
        this.locationPattern = locationPattern;
    }

    public void setPackagePrefix(String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }

    public void setBeanConfigurers(Map<Class<?>,BeanConfigurer> beanConfigurers) {
        this.beanConfigurers = beanConfigurers;
    }

    /**
     * Lets configuration name annotation types as class-name strings; an unknown name throws
     * ClassNotFoundException and leaves the current map unchanged.
     */
    public void setNamedBeanConfigurers(Map<String,BeanConfigurer> beanConfigurers) throws ClassNotFoundException {
        Map<Class<?>,BeanConfigurer> configurers = new HashMap<Class<?>,BeanConfigurer>();
        for (Map.Entry<String,BeanConfigurer> entry : beanConfigurers.entrySet()) {
            configurers.put(Class.forName(entry.getKey()), entry.getValue());
        }
        setBeanConfigurers(configurers);
    }
}
