/*
 * Declares a command with a start/stop lifecycle, queries for whether it ran and succeeded,
 * parameters passed as Properties, and collected error and warning lists.
 */
package com.lorlevik.windchill.install.psi;

import java.util.List;
import java.util.Properties;

public interface InstallCommand {

    public void start() throws InstallCommandException;
    public boolean isRunning();
    public void stop() throws InstallCommandException;
    public boolean wasSuccessful();
    public boolean wasRun();
    public void setParameters(Properties parameters);
    public List<String> getErrors();
    public List<String> getWarnings();
    
}
