// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// thrown by custom code to report a failure the installation survives.
package com.zerog.ia.api.pub;

public class NonfatalInstallException extends InstallException {
    private static final long serialVersionUID = 1L;

    public NonfatalInstallException() {
    }

    public NonfatalInstallException(String message) {
        super(message);
    }
}
