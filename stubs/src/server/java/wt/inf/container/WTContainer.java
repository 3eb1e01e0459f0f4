// Stand-in for the application server's container (site, organization, library, exchange).
package wt.inf.container;

import java.io.Serializable;

import wt.org.DirectoryContextProvider;

public class WTContainer implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;

    public WTContainer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public DirectoryContextProvider getContextProvider() {
        return new DirectoryContextProvider(name);
    }

    public String toString() {
        return name;
    }
}
