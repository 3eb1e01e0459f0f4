// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what an action is given when the runtime runs it.
package com.zerog.ia.api.pub;

import java.io.DataOutput;
import java.io.DataOutputStream;

public class InstallerProxy extends AbstractProxy {

    public InstallerProxy(GUIAccess gui, ClassLoader resources) {
        super(gui, resources);
    }

    /** The installer's log; the stand-in writes it to standard output. */
    public DataOutput getLogOutput() {
        return new DataOutputStream(System.out);
    }
}
