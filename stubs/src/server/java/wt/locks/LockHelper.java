// Stand-in for the application server's lock service: a checked-out object is locked by the user
// who checked it out.
package wt.locks;

import wt.org.OrganizationServicesHelper;
import wt.org.WTPrincipal;
import wt.util.WTException;
import wt.vc.wip.Workable;

public class LockHelper {
    /** The user holding the lock; null when the object is not locked. */
    public static WTPrincipal getLocker(Workable w) throws WTException {
        String owner = w.getCheckoutInfo().getOwner();
        return owner == null ? null : OrganizationServicesHelper.manager.getUser(owner);
    }
}
