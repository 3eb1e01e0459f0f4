// Stand-in for the application server's reference by object identifier ("OR:<class>:<id>").
package wt.fc;

import wt.util.WTException;

public class ObjectReference implements WTReference {
    private static final long serialVersionUID = 1L;
    private final ObjectIdentifier key;

    public ObjectReference(ObjectIdentifier key) {
        this.key = key;
    }

    public static ObjectReference newObjectReference(Persistable p) {
        return new ObjectReference(p.getPersistInfo().getObjectIdentifier());
    }

    public ObjectIdentifier getKey() {
        return key;
    }

    /**
     * Reads the object from the store on each call, so it returns a new instance even when the
     * reference was made from an object; the application server's reference keeps that object.
     */
    public Persistable getObject() throws WTException {
        return ObjectStore.get().read(key.getClassname(), key.getId());
    }

    public String toString() {
        return "OR:" + key.getStringValue();
    }
}
