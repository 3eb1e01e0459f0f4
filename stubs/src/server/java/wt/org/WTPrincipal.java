// Stand-in for the application server's principal (user or group).
package wt.org;

import wt.fc.WTObject;

public abstract class WTPrincipal extends WTObject {
    private static final long serialVersionUID = 1L;
    private final String name;

    protected WTPrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((WTPrincipal) o).name.equals(name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
