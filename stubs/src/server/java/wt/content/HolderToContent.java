// Stand-in for the application server's link of a content holder (role A) and its content (role B):
// a row of table HOLDERTOCONTENT.
package wt.content;

import wt.fc.ObjectStore;
import wt.fc.WTObject;
import wt.util.WTException;

public class HolderToContent extends WTObject {
    private static final long serialVersionUID = 1L;
    private final long idA3A5; // the holder, named as its column
    private final long idA3B5; // the content

    /** A link read from its row. */
    private HolderToContent() {
        this(0, 0);
    }

    HolderToContent(long holderId, long contentId) {
        this.idA3A5 = holderId;
        this.idA3B5 = contentId;
    }

    public long getIdA3A5() {
        return idA3A5;
    }

    public long getIdA3B5() {
        return idA3B5;
    }

    /** Deletes the link of the holder and the content. */
    static void unlink(ContentHolder holder, ApplicationData content) throws WTException {
        String sql = "SELECT IDA2A2 FROM HOLDERTOCONTENT WHERE IDA3A5 = ? AND IDA3B5 = ?";
        try (java.sql.PreparedStatement ps = ObjectStore.get().connection().prepareStatement(sql)) {
            ps.setLong(1, holder.getPersistInfo().getObjectIdentifier().getId());
            ps.setLong(2, content.getPersistInfo().getObjectIdentifier().getId());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    ObjectStore.get().delete(ObjectStore.get().read(HolderToContent.class.getName(), rs.getLong(1)));
            }
        } catch (java.sql.SQLException e) {
            throw new WTException(e);
        }
    }
}
