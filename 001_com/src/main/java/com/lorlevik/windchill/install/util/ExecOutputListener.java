package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.Log;

import org.apache.log4j.Logger;

/**
 * Listens to the standard out or standard error data while exec is called on
 * shell
 */
public class ExecOutputListener implements ShellProcess.OutputListener {

    static final Logger log = Logger.getLogger(ExecOutputListener.class);

    private boolean logStdOut = false;

    private String successString = null;
    
    private String logString = null;

    private boolean success = false;
    
    private String logLocation = "";

    /**
     * The match strings are uppercased here and each line is uppercased in outputLine, so matching
     * ignores case. A null argument throws here.
     */
    public ExecOutputListener(boolean logOut, String aSuccessString,
            String aLogString) {
        logStdOut = logOut;
        successString = aSuccessString.toUpperCase();
        logString = aLogString.toUpperCase();
    }

    public ExecOutputListener(boolean logOut, String aSuccessString) {
        logStdOut = logOut;
        successString = aSuccessString.toUpperCase();
    }

    public ExecOutputListener(boolean aLogOut) {

        logStdOut = aLogOut;
    }

    public ExecOutputListener() {

    }

    /**
     * Log the output lines; standard out lines only if logging was turned on
     * in constructor
     * 
     * @param aLine
     *            the currently read line text
     * @param aFromStdOut
     *            whether the line comes from standard out
     */
    public synchronized void outputLine(String aLine, boolean aFromStdOut) {

        // Standard error lines are always logged. Standard out lines are logged only when
        // logStdOut is set.
        if (aFromStdOut && logStdOut)
            Log
                    .logNonLocalizedDebugMessage(aLine);
        else if (!aFromStdOut)
            Log
                    .logNonLocalizedDebugMessage(aLine);

        // Once a line matches, success stays true for the rest of the output.
        if (aFromStdOut && successString != null) {
            if (aLine != null && aLine.toUpperCase().indexOf(successString) >= 0)
                success = true;
        }
        
        if (aFromStdOut && logString != null & aLine != null){
        	if(aLine.toUpperCase().indexOf(logString) >= 0)
        	logLocation = aLine.substring(aLine.toUpperCase().indexOf(logString) + logString.length(),aLine.length()).trim();
        }

    }

    /**
     * Performs nothing
     */
    public synchronized void endOfFileReached(boolean aIsError) {

    }
    
    public boolean isSuccess() {

        return success;
    }
    
    public String getLogLocation() {
    	return logLocation;
    }

}
