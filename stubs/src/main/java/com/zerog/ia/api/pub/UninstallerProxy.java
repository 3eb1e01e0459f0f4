// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what an action is given when the runtime uninstalls (the stand-in never uninstalls).
package com.zerog.ia.api.pub;

public class UninstallerProxy extends AbstractProxy {

    public UninstallerProxy(GUIAccess gui, ClassLoader resources) {
        super(gui, resources);
    }
}
