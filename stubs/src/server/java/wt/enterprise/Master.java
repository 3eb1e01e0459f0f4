// Stand-in for the application server's base class of masters.
package wt.enterprise;

import wt.fc.WTObject;
import wt.vc.Mastered;

public abstract class Master extends WTObject implements Mastered {
    private static final long serialVersionUID = 1L;
}
