// Stand-in for the application server's contract of an object kept in a folder.
package wt.folder;

import wt.fc.Persistable;

public interface FolderEntry extends Persistable {
    String getFolderPath();

    void setFolderPath(String path);
}
