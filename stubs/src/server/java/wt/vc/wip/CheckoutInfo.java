// Stand-in for the application server's check-out state of an iteration.
package wt.vc.wip;

import java.io.Serializable;
import java.util.Locale;

public class CheckoutInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /** "c/i" checked in, "c/o" checked out (the original), "wrk" the working copy. */
    public static class WorkInProgressState implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String value;

        WorkInProgressState(String value) {
            this.value = value;
        }

        public String getDisplay() {
            return getDisplay(Locale.getDefault());
        }

        public String getDisplay(Locale l) {
            return "c/i".equals(value) ? "Checked in" : "c/o".equals(value) ? "Checked out" : "Working";
        }

        public String toString() {
            return value;
        }
    }

    private WorkInProgressState state = new WorkInProgressState("c/i");
    private String owner;

    /** The name of the user who checked the object out (null when checked in). */
    public String getOwner() {
        return owner;
    }

    void setOwner(String owner) {
        this.owner = owner;
    }

    public WorkInProgressState getState() {
        return state;
    }

    void setState(String s) {
        state = new WorkInProgressState(s);
    }
}
