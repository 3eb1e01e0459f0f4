// Stand-in for the application server's lifecycle state.
package wt.lifecycle;

import java.io.Serializable;
import java.util.Locale;

public class State implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final State INWORK = new State("INWORK");
    private final String value;

    public State(String value) {
        this.value = value;
    }

    public static State toState(String s) {
        return new State(s);
    }

    /** "INWORK" shows as "Inwork". */
    public String getDisplay() {
        return getDisplay(Locale.getDefault());
    }

    /**
     * This stub builds the display text from the stored value itself and ignores any localized
     * text, unlike the application server's State, whose display comes from its resource bundles.
     */
    public String getDisplay(Locale l) {
        return value.isEmpty() ? value : value.charAt(0) + value.substring(1).toLowerCase(l);
    }

    public String toString() {
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof State && ((State) o).value.equals(value);
    }

    public int hashCode() {
        return value.hashCode();
    }
}
