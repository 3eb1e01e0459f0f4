// Stand-in for the application server's persistence information of an object.
package wt.fc;

import java.io.Serializable;
import java.sql.Timestamp;

public class PersistInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    ObjectIdentifier objectIdentifier;
    Timestamp createStamp;
    Timestamp modifyStamp;
    Timestamp updateStamp;
    boolean persisted;

    public ObjectIdentifier getObjectIdentifier() {
        return objectIdentifier;
    }

    public Timestamp getCreateStamp() {
        return createStamp;
    }

    public Timestamp getModifyStamp() {
        return modifyStamp;
    }

    public Timestamp getUpdateStamp() {
        return updateStamp;
    }

    public boolean isPersisted() {
        return persisted;
    }
}
