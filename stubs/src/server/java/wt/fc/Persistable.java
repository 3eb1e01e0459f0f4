// Stand-in for the application server's persistable object contract.
package wt.fc;

import java.io.Serializable;

/** An object the persistence manager stores. */
public interface Persistable extends Serializable {
    PersistInfo getPersistInfo();
}
