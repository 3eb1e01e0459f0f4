// Stand-in for the application server's folder service. Folders are the rows of table WTFOLDER
// (column FOLDERPATH), loaded with the run's data; a folder's parents need no row.
package wt.folder;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import wt.fc.ObjectStore;
import wt.inf.container.WTContainerRef;
import wt.util.WTException;
import wt.util.WTPropertyVetoException;

public class FolderHelper {
    public interface FolderService {
        Folder getFolder(String path, WTContainerRef container) throws WTException;
    }

    public static final FolderService service = new FolderService() {
        // This stub ignores the container and accepts a WTFOLDER path equal to or below the given
        // one; the server searches that container.
        public Folder getFolder(String path, WTContainerRef container) throws WTException {
            try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement("SELECT FOLDERPATH FROM WTFOLDER WHERE FOLDERPATH = ? OR FOLDERPATH LIKE ?")) {
                ps.setString(1, path);
                ps.setString(2, path + "/%");
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next())
                        return new Folder(path);
                }
            } catch (SQLException e) {
                throw new WTException(e);
            }
            throw new WTException("Folder not found: " + path);
        }
    };

    public static FolderEntry assignLocation(FolderEntry entry, Folder folder) throws WTException {
        if (folder == null)
            throw new WTException("No folder");
        entry.setFolderPath(folder.getFolderPath());
        return entry;
    }
}
