// Stand-in for the application server's version control service.
package wt.vc;

import wt.enterprise.RevisionControlled;
import wt.fc.ObjectStore;
import wt.util.WTException;

public class VersionControlHelper {
    public interface VersionControlService {
        /** Stores the object as a new version (a new branch) of its master. */
        Versioned insertNode(Versioned v, Object predecessor, Object series) throws WTException;
    }

    public static final VersionControlService service = new VersionControlService() {
        public Versioned insertNode(Versioned v, Object predecessor, Object series) throws WTException {
            if (v instanceof RevisionControlled)
                ((RevisionControlled) v).setIterationInfo(0, true);
            return (Versioned) ObjectStore.get().store(v);
        }
    };

    /** The latest iteration of the object's branch (the object itself when it is the latest). */
    public static Iterated getLatestIteration(Iterated it, boolean refresh) throws WTException {
        if (it == null || !it.getPersistInfo().isPersisted() || (it.isLatestIteration() && !refresh))
            return it;
        return (Iterated) ObjectStore.get().readLatestOfBranch(it.getClass().getName(), it.getBranchIdentifier());
    }
}
