// Stand-in for the application server's ownership service: an object is owned by its creator.
package wt.ownership;

import wt.enterprise.RevisionControlled;
import wt.org.WTPrincipal;

public class OwnershipHelper {
    /** The owner; null for objects without one. */
    public static WTPrincipal getOwner(Object obj) {
        return obj instanceof RevisionControlled ? ((RevisionControlled) obj).getCreator() : null;
    }
}
