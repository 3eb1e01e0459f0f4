// Stand-in for the application server's persistence helper (the client-side persistence manager).
package wt.fc;

import wt.util.WTException;

public class PersistenceHelper {
    /**
     * Unlike the server's own manager, these calls fire no persistence events and check no access
     * rights; each one goes straight to ObjectStore.
     */
    public static final PersistenceManager manager = new PersistenceManager() {
        public Persistable save(Persistable p) throws WTException {
            return p.getPersistInfo().isPersisted() ? ObjectStore.get().update(p) : store(p);
        }

        public Persistable store(Persistable p) throws WTException {
            return ObjectStore.get().store(p);
        }

        public void delete(Persistable p) throws WTException {
            ObjectStore.get().delete(p);
        }

        public Persistable refresh(Persistable p) throws WTException {
            ObjectIdentifier oid = p.getPersistInfo().getObjectIdentifier();
            if (oid == null)
                throw new WTException("Object is not persistent");
            return ObjectStore.get().read(oid.getClassname(), oid.getId());
        }

        public String getNextSequence(String name) throws WTException {
            return String.valueOf(ObjectStore.get().nextSequence(name));
        }

        public String getNextSequence(Class<?> c) throws WTException {
            return getNextSequence(c.getSimpleName());
        }
    };

    public static boolean isPersistent(Object o) {
        return o instanceof Persistable && ((Persistable) o).getPersistInfo().isPersisted();
    }
}
