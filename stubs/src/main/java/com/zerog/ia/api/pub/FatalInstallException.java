// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// thrown by custom code to report a failure that ends the installation.
package com.zerog.ia.api.pub;

public class FatalInstallException extends InstallException {
    private static final long serialVersionUID = 1L;
}
