package wt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads classes by name and keeps them, so repeated look-ups by name are cheap.
 */
public class ClassCache {

    private static final Map<String, Class> CLASSES = new ConcurrentHashMap<String, Class>();

    public static Class getClass(String className) throws ClassNotFoundException {
        Class c = CLASSES.get(className);
        if (c == null) {
            c = Class.forName(className, true, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : ClassCache.class.getClassLoader());
            CLASSES.put(className, c);
        }
        return c;
    }
}
