// Stand-in for the application server's object identifier ("<class>:<id>").
package wt.fc;

import java.io.Serializable;

public class ObjectIdentifier implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String classname;
    private final long id;

    public ObjectIdentifier(String classname, long id) {
        this.classname = classname;
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getClassname() {
        return classname;
    }

    /** "&lt;class&gt;:&lt;id&gt;" */
    public String getStringValue() {
        return classname + ":" + id;
    }

    public String toString() {
        return getStringValue();
    }

    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && ((ObjectIdentifier) o).id == id && ((ObjectIdentifier) o).classname.equals(classname);
    }

    public int hashCode() {
        return Long.hashCode(id) ^ classname.hashCode();
    }
}
