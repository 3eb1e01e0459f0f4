/*
 * Install rule that passes when Platform.isWIDE() reports false.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class IsNotWIDERule extends InstallRule {

    static final Logger log = Logger.getLogger(IsNotWIDERule.class);

    public boolean evaluate() {
        return !Platform.isWIDE();
    }

    /**
     * Tags each message with the rule name before sending it to the non-localized debug log.
     */
    private void printDebugMessage(String message) {
        logNonLocalizedDebugMessage("IsNotWIDERule: " + message);
    }
}
