/*
 * Launches the command and environment built by AntCommandHelper as a child process and reduces
 * the outcome to a status code. The code is 0 on success, and 1 when the exit code is nonzero or
 * the stderr helper reports a failed build. It is -1 on an I/O or interrupt error.
 * IllegalStateException from a missing executable or build file is not caught here.
 */
package com.lorlevik.windchill.install.actions.ant;

import java.io.File;
import java.io.IOException;

public class ExecAntScript extends AntCommandHelper {
    
    public ExecAntScript() {}

    public ExecAntScript(File antExecutable, File buildFile, File antHome, File javaHome) {
        super(antExecutable, buildFile, antHome, javaHome);
    }
    
    public int execute() {

        int returnVal = -1;
        
        try 
        {
            String[] cmdArray = getAntCommand();
            String[] envArray = getAntEnv();
            
            printEnvForAntExec();
            printAntCommand();
            
            Process process = Runtime.getRuntime().exec(cmdArray, envArray);
            
            StreamHelperAnt stdout = new StreamHelperAnt(process.getInputStream());
            StreamHelperAnt stderr = new StreamHelperAnt(process.getErrorStream());

            stdout.start();
            Thread stderrThread = stderr.start();

            int exitValue = process.waitFor();
            // Joining the stderr reader makes sure it has consumed the whole stream before
            // getBuildFailed is read.
            stderrThread.join();
            
            if( exitValue != 0 || stderr.getBuildFailed() ) {
                returnVal = 1;
            }
            else {
                returnVal = 0;
            }

        }
        catch (IOException e) 
        {
            e.printStackTrace();
            returnVal = -1;
        }
        catch (InterruptedException e) 
        {
            e.printStackTrace();
            returnVal = -1;
        }
            
        return returnVal;
    }

}
