// Stand-in for the application server's folder (a path in a container).
package wt.folder;

import java.io.Serializable;

public class Folder implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String path;

    public Folder(String path) {
        this.path = path;
    }

    public String getFolderPath() {
        return path;
    }

    public String toString() {
        return path;
    }
}
