// Stand-in for the application server's lifecycle template (a named lifecycle with a first state).
package wt.lifecycle;

import wt.enterprise.RevisionControlled;

public class LifeCycleTemplate extends RevisionControlled {
    private static final long serialVersionUID = 1L;
    private final String name;

    public LifeCycleTemplate(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public State getInitialState() {
        return State.INWORK;
    }
}
