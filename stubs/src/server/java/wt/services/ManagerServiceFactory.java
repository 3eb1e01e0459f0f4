// Stand-in for the application server's access to the service manager of this virtual machine.
package wt.services;

import wt.util.WTException;
import wt.util.WTRuntimeException;

public class ManagerServiceFactory {
    private static ManagerService instance;

    /** The service manager; the first call starts the configured services. */
    public static synchronized ManagerService getDefault() {
        if (instance == null) {
            instance = new ManagerService();
            try {
                instance.startServices();
            } catch (WTException e) {
                instance = null;
                throw new WTRuntimeException(e);
            }
        }
        return instance;
    }

    /** Forgets the service manager (the next call starts the services again). */
    public static synchronized void reset() {
        instance = null;
    }
}
