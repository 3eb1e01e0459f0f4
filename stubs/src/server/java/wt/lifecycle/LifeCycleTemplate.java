// Stand-in for the application server's lifecycle template (a named lifecycle with a first state).
package wt.lifecycle;

import wt.enterprise.RevisionControlled;

public class LifeCycleTemplate extends RevisionControlled {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final boolean basic;

    public LifeCycleTemplate(String name, boolean basic) {
        this.name = name;
        this.basic = basic;
    }

    public String getName() {
        return name;
    }

    public boolean isBasic() {
        return basic;
    }

    public State getInitialState() {
        return State.INWORK;
    }
}
