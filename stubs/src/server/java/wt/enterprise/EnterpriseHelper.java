// Stand-in for the application server's enterprise service (save-as copies).
package wt.enterprise;

import wt.fc.ObjectStore;
import wt.util.WTException;

public class EnterpriseHelper {
    public interface EnterpriseService {
        RevisionControlled saveCopy(RevisionControlled original, RevisionControlled copy) throws WTException;
    }

    public static final EnterpriseService service = new EnterpriseService() {
        /** Stores the copy (made from the original) as a new object with a master of its own when it has none yet. */
        public RevisionControlled saveCopy(RevisionControlled original, RevisionControlled copy) throws WTException {
            if (copy == null)
                throw new WTException("No copy of " + original);
            copy.setIterationInfo(0, true);
            return (RevisionControlled) ObjectStore.get().store(copy);
        }
    };
}
