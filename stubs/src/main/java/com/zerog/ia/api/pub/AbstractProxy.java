// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what the runtime's proxies share: the variables (kept in VariableManager), the services
// (only GUIAccess here), the installer's resources and abortInstallation.
package com.zerog.ia.api.pub;

import java.net.URL;

import com.zerog.ia.installer.util.VariableManager;

public abstract class AbstractProxy implements VariableAccess, InstallerControl {

    private final GUIAccess gui;
    private final ClassLoader resources;
    private Integer abortedWith;

    /**
     * @param gui the window's services, or null when there is no window
     * @param resources where the installer's resources are looked up, or null for the context class loader
     */
    protected AbstractProxy(GUIAccess gui, ClassLoader resources) {
        this.gui = gui;
        this.resources = resources != null ? resources : Thread.currentThread().getContextClassLoader();
    }

    public Object getVariable(String name) {
        return VariableManager.getInstance().getVariable(name);
    }

    public void setVariable(String name, Object value) {
        VariableManager.getInstance().setVariable(name, value);
    }

    public String substitute(String text) {
        return VariableManager.getInstance().substitute(text);
    }

    /** The service of the given type; the stand-in offers GUIAccess only, when there is a window. */
    public Object getService(Class type) {
        return type == GUIAccess.class ? gui : null;
    }

    public URL getResource(String name) {
        return resources.getResource(name);
    }

    /**
     * Ends the installation by unwinding the custom code. The runtime does not come back from an
     * abort, so the first abort decides the exit code even if the code's own catch blocks abort
     * again while unwinding.
     */
    public void abortInstallation(int exitCode) {
        if (abortedWith == null) {
            abortedWith = Integer.valueOf(exitCode);
        }
        throw new InstallAborted(abortedWith.intValue());
    }
}
