// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// the common base of the exceptions custom code throws to the runtime.
package com.zerog.ia.api.pub;

public class InstallException extends Exception {
    private static final long serialVersionUID = 1L;

    public InstallException() {
    }

    public InstallException(String message) {
        super(message);
    }
}
