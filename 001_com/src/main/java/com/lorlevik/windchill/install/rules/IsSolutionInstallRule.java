/*
 * Passes when the MULTI_PROGRAM_EXEC variable holds exactly the string 1, and otherwise logs a
 * localized message before failing.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Log;

import org.apache.log4j.Logger;

public class IsSolutionInstallRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsSolutionInstallRule.class);

    public static String ENABLE_SOLUTION_SUB_INSTALLER = "MULTI_PROGRAM_EXEC";

    public boolean evaluate() {
        // Calling equals on the literal keeps an unset (null) variable from throwing; any other
        // value, such as true, counts as disabled.
        if ("1".equals(getVariable(ENABLE_SOLUTION_SUB_INSTALLER))) {
            return true;
        } else {
            Log.logMessage(this, "5", new Object[0]);
            return false;
        }
    }

}
