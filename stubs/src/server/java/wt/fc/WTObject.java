// Stand-in for the application server's base class of stored business objects.
package wt.fc;

public abstract class WTObject implements Persistable {
    private static final long serialVersionUID = 1L;
    private PersistInfo thePersistInfo = new PersistInfo();

    public PersistInfo getPersistInfo() {
        return thePersistInfo;
    }

    /** Makes this object a new, not yet stored one (used for copies and new iterations). */
    public void resetPersistInfo() {
        thePersistInfo = new PersistInfo();
    }

    /** Class name and id, e.g. "LCSProduct 12". */
    public Object getDisplayIdentifier() {
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return getClass().getSimpleName() + (oid == null ? "" : " " + oid.getId());
    }

    public String toString() {
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return oid == null ? getClass().getName() + ":new" : oid.getStringValue();
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return oid != null && o instanceof Persistable && oid.equals(((Persistable) o).getPersistInfo().getObjectIdentifier());
    }

    public int hashCode() {
        ObjectIdentifier oid = thePersistInfo.getObjectIdentifier();
        return oid == null ? System.identityHashCode(this) : oid.hashCode();
    }
}
