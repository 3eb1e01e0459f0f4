// Stand-in for the application server's iterated-object contract.
package wt.vc;

import wt.fc.Persistable;

public interface Iterated extends Persistable {
    long getBranchIdentifier();

    boolean isLatestIteration();
}
