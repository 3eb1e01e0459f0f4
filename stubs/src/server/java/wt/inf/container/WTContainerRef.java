// Stand-in for the application server's reference to a container.
package wt.inf.container;

import java.io.Serializable;

public class WTContainerRef implements Serializable {
    private static final long serialVersionUID = 1L;
    private final WTContainer container;

    public WTContainerRef(WTContainer container) {
        this.container = container;
    }

    public WTContainer getObject() {
        return container;
    }

    public String getName() {
        return container.getName();
    }

    public String toString() {
        return container.toString();
    }
}
