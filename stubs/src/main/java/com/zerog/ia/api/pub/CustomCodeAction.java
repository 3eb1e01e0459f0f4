// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the base of an action the runtime runs during installation.
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {

    /** The proxy of the action being run; set by the host before it calls install. */
    protected static InstallerProxy installerProxy;

    public abstract void install(InstallerProxy proxy) throws InstallException;

    public abstract void uninstall(UninstallerProxy proxy) throws InstallException;

    public abstract String getInstallStatusMessage();

    public abstract String getUninstallStatusMessage();

    /** Sets the proxy custom code reads statically (the host's part). */
    public static void setInstallerProxy(InstallerProxy proxy) {
        installerProxy = proxy;
    }
}
