// Stand-in for the application server's base class of simple (not versioned) business objects.
package wt.enterprise;

import wt.fc.WTObject;

public abstract class Simple extends WTObject {
    private static final long serialVersionUID = 1L;
}
