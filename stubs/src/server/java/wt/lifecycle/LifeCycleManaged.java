// Stand-in for the application server's lifecycle-managed object contract.
package wt.lifecycle;

import wt.fc.Persistable;

public interface LifeCycleManaged extends Persistable {
    boolean isLifeCycleBasic();

    State getLifeCycleState();

    void setLifeCycle(String templateName, State state);
}
