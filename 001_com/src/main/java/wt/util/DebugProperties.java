package wt.util;

/**
 * Debug switches of classes and areas. Debugging of a name (usually a class name) is on when
 * the local setting <code>&lt;name&gt;.debug</code> (wt.properties, or a system property of that
 * name) is true.
 */
public class DebugProperties {

    private DebugProperties() {
    }

    /** Whether debugging of the name is switched on. */
    public static boolean isDebugOn(String name) {
        String key = name + ".debug";
        String value = System.getProperty(key);
        if (value == null) {
            try {
                value = WTProperties.getLocalProperties().getProperty(key);
            } catch (java.io.IOException e) {
                value = null;
            }
        }
        return Boolean.parseBoolean(value == null ? null : value.trim());
    }

    /** The writer for debug output of the name: standard output. */
    public static DebugWriter getWriter(String name) {
        return new DebugWriter(System.out);
    }
}
