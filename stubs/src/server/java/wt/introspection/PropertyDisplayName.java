/*
 * Stand-in for the application server's introspection (wt.introspection): the display name of a
 * property of a class, as a message argument.
 */
package wt.introspection;

import java.io.Serializable;

public class PropertyDisplayName implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String className;
    private final String propertyName;

    public PropertyDisplayName(String className, String propertyName) {
        this.className = className;
        this.propertyName = propertyName;
    }

    /** The property name as written in the class, e.g. "argument" of ...ACFNot. */
    public String toString() {
        return propertyName + " (" + className.substring(className.lastIndexOf('.') + 1) + ")";
    }
}
