// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what a rule reads its variables through.
package com.zerog.ia.api.pub;

public class CustomCodeRuleProxy extends AbstractProxy {

    public CustomCodeRuleProxy(GUIAccess gui, ClassLoader resources) {
        super(gui, resources);
    }
}
