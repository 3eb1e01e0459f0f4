// Stand-in for the application server's versioned-object contract.
package wt.vc;

import wt.fc.Persistable;

public interface Versioned extends Persistable {
    Mastered getMaster();

    VersionIdentifier getVersionIdentifier();
}
