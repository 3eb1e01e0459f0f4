// Stand-in for the application server's version label ("A", "B", ...).
package wt.vc;

import java.io.Serializable;

public class VersionIdentifier implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String value;

    public VersionIdentifier(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return value;
    }
}
