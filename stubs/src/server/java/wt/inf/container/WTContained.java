// Stand-in for the application server's contract of an object that belongs to a container.
package wt.inf.container;

import wt.fc.Persistable;

public interface WTContained extends Persistable {
    WTContainerRef getContainerReference();

    void setContainerReference(WTContainerRef ref);
}
