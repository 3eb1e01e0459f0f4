// Stand-in for the application server's directory context (where principals are looked up).
package wt.org;

import java.io.Serializable;

public class DirectoryContextProvider implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String context;

    public DirectoryContextProvider(String context) {
        this.context = context;
    }

    public String toString() {
        return context;
    }
}
