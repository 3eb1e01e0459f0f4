// Stand-in for the installer runtime (com.zerog.ia), which is commercial and not available here:
// what abortInstallation throws in the stand-in, so that the custom code unwinds to the host
// (the framework's catch-all blocks pass ThreadDeath on).
package com.zerog.ia.api.pub;

public class InstallAborted extends ThreadDeath {
    private static final long serialVersionUID = 1L;

    private final int exitCode;

    public InstallAborted(int exitCode) {
        this.exitCode = exitCode;
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getMessage() {
        return "installation aborted with exit code " + exitCode;
    }
}
