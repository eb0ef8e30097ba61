package fi.ri.gelatine.core.reflect;

/**
 * Reflection shortcuts that turn checked reflection failures into unchecked ones.
 */
public class ReflectionHelper {

    /**
     * Method findClass.
     * @param className String
     * @return Class
     */
    public static Class<?> findClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
