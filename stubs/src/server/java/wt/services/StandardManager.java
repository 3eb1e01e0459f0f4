// Stand-in for the application server's base class of services: initialize() runs the service's
// startup process with the service manager.
package wt.services;

import wt.util.WTException;

public abstract class StandardManager {
    private ManagerService managerService;

    public ManagerService getManagerService() {
        return managerService;
    }

    /** Joins the service manager (being started) and runs performStartupProcess(). */
    protected void initialize() throws WTException {
        managerService = ManagerServiceFactory.getDefault();
        performStartupProcess();
    }

    protected void performStartupProcess() throws ManagerException {
    }
}
