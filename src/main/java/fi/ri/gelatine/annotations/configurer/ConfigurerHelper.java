/*
 * Picks the bean name for an annotated class: the annotation's name() value if it has one and it
 * is non-empty, else the class's short name with its first letter lowercased.
 */
package fi.ri.gelatine.annotations.configurer;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.apache.commons.lang.ClassUtils;

public class ConfigurerHelper {

    public static String getName(Annotation annotation, Class<?> clazz) {
        Method nameMethod = getNameMethod(annotation);
        String name = getNameFromMethod(annotation, nameMethod);
        if (name == null || name.length() == 0) name = createName(clazz);
        return name;
    }

    private static String getNameFromMethod(Annotation annotation, Method nameMethod) {
        if (nameMethod != null) {
            try {
                return (String) nameMethod.invoke(annotation);
            } catch (Exception e) {
                // Reflection failures become unchecked exceptions, so a bad name() element aborts
                // registration.
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    private static Method getNameMethod(Annotation annotation) {
        try {
            return annotation.getClass().getDeclaredMethod("name");
        } catch (NoSuchMethodException e) {
            // Annotations with no name() element fall back to the derived name.
            return null;
        }
    }

    /**
     * Method createName.
     * @param clazz Class
     * @return String
     */
    private static String createName(Class<?> clazz) {
        String name = ClassUtils.getShortClassName(clazz);
        // Example: FooService becomes fooService.
        name = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        return name;
    }

}
