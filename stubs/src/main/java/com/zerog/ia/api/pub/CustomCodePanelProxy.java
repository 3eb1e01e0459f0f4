// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what a panel is given when the runtime shows it.
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy extends AbstractProxy {

    public CustomCodePanelProxy(GUIAccess gui, ClassLoader resources) {
        super(gui, resources);
    }
}
