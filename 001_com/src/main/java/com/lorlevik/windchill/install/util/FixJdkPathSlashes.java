package com.lorlevik.windchill.install.util;

import com.lorlevik.windchill.install.framework.InstallAction;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Backslashes in variable WC.wt.jdk.
 */
public class FixJdkPathSlashes extends InstallAction {

    /**
     * Logger for this class
     */
    static final Logger log = Logger.getLogger(FixJdkPathSlashes.class);

    public static void main(String[] argv) {
        new FixJdkPathSlashes().processCustomAction(argv);
    }

    /**
     * Doubles single back slashes in the JDK path.
     * 
     */
    @Override
    public void process() throws IOException {
        // WC.wt.jdk is preferred, and WC_PROMPTED.wt.jdk is read only when it is unset.
        String pathsWithSlashes = getVariable("WC.wt.jdk");
        if (pathsWithSlashes == null) {
            pathsWithSlashes = getVariable("WC_PROMPTED.wt.jdk");
        }
        // Nothing is rewritten when there is no backslash, and no variable is set.
        if (pathsWithSlashes == null || "".equals(pathsWithSlashes)
                || pathsWithSlashes.indexOf("\\") == -1) { // nothing to change
            logNonLocalizedDebugMessage("Skipping fixing $WC.wt.jdk$ path. The value of WC.wt.jdk is: \""
                    + pathsWithSlashes + "\"");
            return;
        }

        StringBuffer sb = new StringBuffer(1000);
        int stlen = pathsWithSlashes.length();
        int stop = stlen - 1;

        // A single backslash that is not the last character gets one extra backslash, and a pair
        // is kept as it is. For example, "C:\jdk\bin" becomes "C:\\jdk\\bin". A trailing
        // backslash is left single.
        for (int index = 0; index < stop + 1; index++) {
            if (index < stop) {
                //Good Path
                if (pathsWithSlashes.charAt(index) == '\\'
                        && pathsWithSlashes.charAt(index + 1) != '\\'
                        && (index == 0 || pathsWithSlashes.charAt(index - 1) != '\\'))  {
                    sb.append(pathsWithSlashes.charAt(index));
                    
                    // Bad Path
                } else if (pathsWithSlashes.charAt(index) == '\\'
                        && (index == 0 || pathsWithSlashes.charAt(index - 1) != '\\')) {
                    sb.append(pathsWithSlashes.charAt(index));
                    index++;
                }
            }
            sb.append(pathsWithSlashes.charAt(index));
        }

        // The result is written to both variables named here, so later steps see the doubled form
        // in either one.
        setVariable("WC.wt.jdk", sb.toString());
        setVariable("WC_PROMPTED.wt.jdk", sb.toString());
        

    }

}
