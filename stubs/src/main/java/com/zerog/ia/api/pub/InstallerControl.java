// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// ending the installation from custom code.
package com.zerog.ia.api.pub;

public interface InstallerControl {

    /** Ends the installation with the given exit code. */
    void abortInstallation(int exitCode);
}
