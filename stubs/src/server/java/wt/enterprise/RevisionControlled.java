// Stand-in for the application server's revision-controlled business object: an iteration of a
// version (branch) of a master, with check-out, lifecycle, team, folder and container.
package wt.enterprise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import wt.fc.ObjectReference;
import wt.fc.ObjectStore;
import wt.fc.WTObject;
import wt.folder.FolderEntry;
import wt.inf.container.WTContained;
import wt.inf.container.WTContainerRef;
import wt.lifecycle.LifeCycleManaged;
import wt.lifecycle.State;
import wt.org.WTPrincipal;
import wt.org.WTUser;
import wt.session.SessionHelper;
import wt.team.TeamManaged;
import wt.util.WTException;
import wt.util.WTRuntimeException;
import wt.vc.Mastered;
import wt.vc.VersionIdentifier;
import wt.vc.Versioned;
import wt.vc.wip.CheckoutInfo;
import wt.vc.wip.Workable;

public abstract class RevisionControlled extends WTObject implements Versioned, Workable, LifeCycleManaged, TeamManaged, FolderEntry, WTContained {
    private static final long serialVersionUID = 1L;
    private transient Mastered master;
    private ObjectReference masterReference;
    private VersionIdentifier versionIdentifier = new VersionIdentifier("A");
    private int iteration = 1;
    private long branchId;
    private boolean latest = true;
    private CheckoutInfo checkoutInfo = new CheckoutInfo();
    private String lifeCycleName;
    private State state;
    private String teamTemplateName;
    private String folderPath;
    private WTContainerRef containerReference;
    private WTUser creator;
    private WTUser modifier;

    public Mastered getMaster() {
        if (master == null && masterReference != null) {
            try {
                master = (Mastered) masterReference.getObject();
            } catch (WTException e) {
                throw new WTRuntimeException(e);
            }
        }
        return master;
    }

    public void setMaster(Mastered m) {
        master = m;
        masterReference = m != null && m.getPersistInfo().isPersisted() ? ObjectReference.newObjectReference(m) : null;
    }

    /** The master's reference ("OR:&lt;class&gt;:&lt;id&gt;"). */
    public ObjectReference getMasterReference() {
        if (masterReference == null && master != null && master.getPersistInfo().isPersisted())
            masterReference = ObjectReference.newObjectReference(master);
        return masterReference;
    }

    public long getMasterId() {
        ObjectReference r = getMasterReference();
        return r == null ? 0 : r.getKey().getId();
    }

    public VersionIdentifier getVersionIdentifier() {
        return versionIdentifier;
    }

    public void setVersionIdentifier(VersionIdentifier v) {
        versionIdentifier = v;
    }

    /** "A.1" */
    public Object getVersionDisplayIdentifier() {
        return versionIdentifier.getValue() + "." + iteration;
    }

    public long getBranchIdentifier() {
        return branchId;
    }

    public boolean isLatestIteration() {
        return latest;
    }

    /** Sets the branch (0: a new one, given at store time) and whether this is its latest iteration. */
    public void setIterationInfo(long branch, boolean latest) {
        this.branchId = branch;
        this.latest = latest;
    }

    public CheckoutInfo getCheckoutInfo() {
        return checkoutInfo;
    }

    public boolean isLifeCycleBasic() {
        return lifeCycleName != null && lifeCycleName.startsWith("Basic");
    }

    public State getLifeCycleState() {
        return state;
    }

    public void setLifeCycle(String templateName, State state) {
        this.lifeCycleName = templateName;
        this.state = state;
    }

    public String getTeamTemplateName() {
        return teamTemplateName;
    }

    public void setTeamTemplateName(String name) {
        teamTemplateName = name;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String path) {
        folderPath = path;
    }

    public WTContainerRef getContainerReference() {
        return containerReference;
    }

    public void setContainerReference(WTContainerRef ref) {
        containerReference = ref;
    }

    /** The session user when the object was first stored. */
    public WTUser getCreator() {
        // Unlike the application server, which gives the creator recorded for the iteration, an
        // object with no creator set (such as one built from a table row) takes the session user
        // of whoever first asks, and keeps it.
        if (creator == null)
            creator = sessionUser();
        return creator;
    }

    public WTUser getModifier() {
        // Unlike the application server, which reports the modifier recorded at save, an object
        // not yet stored gives the current session user on every call.
        if (modifier == null || !getPersistInfo().isPersisted())
            modifier = sessionUser();
        return modifier;
    }

    private static WTUser sessionUser() {
        try {
            WTPrincipal p = SessionHelper.manager.getPrincipal();
            return p instanceof WTUser ? (WTUser) p : null;
        } catch (WTException e) {
            return null;
        }
    }

    /** A copy of this object as the next iteration of the same branch (not stored). */
    public RevisionControlled newIteration() throws WTException {
        RevisionControlled c = copy();
        c.iteration = iteration + 1;
        c.modifier = sessionUser();
        return c;
    }

    /** A copy of this object, not stored, as a new object of its own (same master unless changed). */
    public RevisionControlled copy() throws WTException {
        try {
            getMasterReference();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            try (ObjectOutputStream oo = new ObjectOutputStream(bo)) {
                oo.writeObject(this);
            }
            RevisionControlled c;
            try (ObjectInputStream oi = new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray()))) {
                c = (RevisionControlled) oi.readObject();
            }
            c.resetPersistInfo();
            c.master = master;
            c.checkoutInfo = new CheckoutInfo();
            return c;
        } catch (Exception e) {
            throw new WTException(e, "Cannot copy " + this);
        }
    }
}
