// Stand-in for the application server's reference to a stored object.
package wt.fc;

import wt.util.WTException;

public interface WTReference extends java.io.Serializable {
    Persistable getObject() throws WTException;
}
