/*
 * Install rule that is true exactly when Platform.isWIDE() returns true; it keeps no state of its
 * own.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class IsWIDERule extends InstallRule
{
    static final Logger log = Logger.getLogger(IsWIDERule.class);

    public boolean evaluate()
    {
        return Platform.isWIDE();
    }

    /* print out debug statement */
    private void printDebugMessage(String str)
    { 
        // Prefixes the class name so these debug lines can be picked out among other rules'
        // output.
        logNonLocalizedDebugMessage("IsWIDERule: " + str);
    }
}
