// Stand-in for the application server's server-side persistence manager (no events, no access checks).
package wt.fc;

import java.sql.Timestamp;

import wt.util.WTException;

public class PersistenceServerHelper {
    public interface PersistenceManagerSvr {
        void insert(Persistable p) throws WTException;

        void remove(Persistable p) throws WTException;

        Persistable store(Persistable p, Timestamp create, Timestamp modify) throws WTException;

        void update(Persistable p) throws WTException;
    }

    public static final PersistenceManagerSvr manager = new PersistenceManagerSvr() {
        public void insert(Persistable p) throws WTException {
            ObjectStore.get().store(p);
        }

        public void remove(Persistable p) throws WTException {
            ObjectStore.get().delete(p);
        }

        public Persistable store(Persistable p, Timestamp create, Timestamp modify) throws WTException {
            ObjectStore.get().store(p);
            if (create != null)
                p.getPersistInfo().createStamp = create;
            if (modify != null)
                p.getPersistInfo().modifyStamp = modify;
            if (create != null || modify != null)
                ObjectStore.get().update(p);
            return p;
        }

        public void update(Persistable p) throws WTException {
            ObjectStore.get().update(p);
        }
    };
}
