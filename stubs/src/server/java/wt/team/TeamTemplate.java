// Stand-in for the application server's team template.
package wt.team;

import wt.fc.WTObject;

/**
 * Holds only a fixed name and enabled flag.
 */
public class TeamTemplate extends WTObject {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final boolean enabled;

    public TeamTemplate(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
