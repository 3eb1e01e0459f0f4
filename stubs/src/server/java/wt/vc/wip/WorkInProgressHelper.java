// Stand-in for the application server's check-out/check-in service: check-out marks the original
// and makes a working copy (a new iteration of the same branch); check-in makes the copy the latest.
package wt.vc.wip;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectStore;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.util.WTException;

/**
 * Check-out refuses any state but "c/i", stores a new iteration on the same branch as the "wrk"
 * working copy, then marks the re-read stored original "c/o", dropping unsaved changes to the
 * passed object, and makes the session user owner of both. Check-in needs a working copy; it sets
 * both to "c/i", clears owners and makes the copy latest. Folder and note go unused.
 */
public class WorkInProgressHelper {
    public interface WorkInProgressService {
        CheckoutLink checkout(Workable w, Object folder, String note) throws WTException;

        Workable checkin(Workable w, String note) throws WTException;

        Workable workingCopyOf(Workable w) throws WTException;

        Workable originalCopyOf(Workable w) throws WTException;
    }

    /** The result of a check-out: the working copy. */
    public static class CheckoutLink {
        private final Workable workingCopy;

        CheckoutLink(Workable w) {
            workingCopy = w;
        }

        public Workable getWorkingCopy() {
            return workingCopy;
        }
    }

    public static boolean isCheckedOut(Workable w) {
        return !"c/i".equals(w.getCheckoutInfo().getState().toString());
    }

    public static boolean isWorkingCopy(Workable w) {
        return "wrk".equals(w.getCheckoutInfo().getState().toString());
    }

    public static final WorkInProgressService service = new WorkInProgressService() {
        public CheckoutLink checkout(Workable w, Object folder, String note) throws WTException {
            if (isCheckedOut(w))
                throw new WTException("Already checked out: " + w);
            RevisionControlled orig = (RevisionControlled) w;
            RevisionControlled copy = orig.newIteration();
            copy.getCheckoutInfo().setState("wrk");
            copy.setIterationInfo(orig.getBranchIdentifier(), false);
            ObjectStore.get().store(copy);
            copy.setIterationInfo(orig.getBranchIdentifier(), true);
            ObjectStore.get().update(copy);
            orig = (RevisionControlled) PersistenceHelper.manager.refresh(orig); // the stored original, without the caller's changes
            orig.getCheckoutInfo().setState("c/o");
            String user = wt.session.SessionHelper.manager.getPrincipal().getName();
            orig.getCheckoutInfo().setOwner(user);
            copy.getCheckoutInfo().setOwner(user);
            ObjectStore.get().update(orig);
            return new CheckoutLink(copy);
        }

        public Workable checkin(Workable w, String note) throws WTException {
            if (!isWorkingCopy(w))
                throw new WTException("Not a working copy: " + w);
            RevisionControlled copy = (RevisionControlled) w;
            RevisionControlled orig = (RevisionControlled) originalCopyOf(w);
            orig.getCheckoutInfo().setState("c/i");
            orig.getCheckoutInfo().setOwner(null);
            copy.getCheckoutInfo().setOwner(null);
            orig.setIterationInfo(orig.getBranchIdentifier(), false);
            ObjectStore.get().update(orig);
            copy.getCheckoutInfo().setState("c/i");
            copy.setIterationInfo(copy.getBranchIdentifier(), true);
            ObjectStore.get().update(copy);
            return copy;
        }

        public Workable workingCopyOf(Workable w) throws WTException {
            for (Persistable p : ObjectStore.get().readAll(w.getClass().getName(), "BRANCHID = " + w.getBranchIdentifier()))
                if (isWorkingCopy((Workable) p))
                    return (Workable) p;
            return null;
        }

        public Workable originalCopyOf(Workable w) throws WTException {
            for (Persistable p : ObjectStore.get().readAll(w.getClass().getName(), "BRANCHID = " + w.getBranchIdentifier()))
                if ("c/o".equals(((Workable) p).getCheckoutInfo().getState().toString()))
                    return (Workable) p;
            return w;
        }
    };
}
