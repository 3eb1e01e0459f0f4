// Stand-in for the application server's service-manager error.
package wt.services;

import wt.util.WTException;

public class ManagerException extends WTException {
    private static final long serialVersionUID = 1L;

    public ManagerException(Throwable nested) {
        super(nested);
    }
}
