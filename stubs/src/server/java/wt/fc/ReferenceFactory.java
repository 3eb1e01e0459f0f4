// Stand-in for the application server's reference factory: "OR:<class>:<id>" strings to references.
package wt.fc;

import wt.util.WTException;

public class ReferenceFactory {
    /** The reference a string names: "OR:&lt;class&gt;:&lt;id&gt;" (or "VR:&lt;class&gt;:&lt;branch&gt;", the latest iteration of a branch). */
    public WTReference getReference(String s) throws WTException {
        if (s == null)
            throw new WTException("No reference string");
        int a = s.indexOf(':'), b = s.lastIndexOf(':');
        if (a < 0 || b <= a)
            throw new WTException("Not a reference: " + s);
        String cls = s.substring(a + 1, b);
        long id;
        try {
            id = Long.parseLong(s.substring(b + 1).trim());
        } catch (NumberFormatException e) {
            throw new WTException("Not a reference: " + s);
        }
        if (s.startsWith("VR:")) {
            final long branch = id;
            return new WTReference() {
                private static final long serialVersionUID = 1L;
                public Persistable getObject() throws WTException {
                    return ObjectStore.get().readLatestOfBranch(cls, branch);
                }
                public String toString() {
                    return s;
                }
            };
        }
        return new ObjectReference(new ObjectIdentifier(cls, id));
    }

    public String getReferenceString(Persistable p) {
        return "OR:" + p.getPersistInfo().getObjectIdentifier().getStringValue();
    }
}
