// Stand-in for the application server's content service (reading).
package wt.content;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import wt.fc.ObjectStore;
import wt.util.WTException;

public class ContentHelper {
    public interface ContentService {
        /** The holder with its contents (read when asked for). */
        ContentHolder getContents(ContentHolder holder) throws WTException;
    }

    public static final ContentService service = new ContentService() {
        public ContentHolder getContents(ContentHolder holder) {
            return holder;
        }
    };

    /** The holder's primary content; null when it has none. */
    public static ApplicationData getPrimary(ContentHolder holder) throws WTException {
        String sql = "SELECT A.IDA2A2 FROM APPLICATIONDATA A, HOLDERTOCONTENT L WHERE L.IDA3B5 = A.IDA2A2 AND L.IDA3A5 = ? AND A.ROLE = 'PRIMARY'";
        try (PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql)) {
            ps.setLong(1, holder.getPersistInfo().getObjectIdentifier().getId());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? (ApplicationData) ObjectStore.get().read(ApplicationData.class.getName(), rs.getLong(1)) : null;
            }
        } catch (SQLException e) {
            throw new WTException(e);
        }
    }
}
