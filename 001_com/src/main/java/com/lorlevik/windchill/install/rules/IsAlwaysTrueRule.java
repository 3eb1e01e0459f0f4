/*
 * Install rule whose evaluation succeeds unconditionally.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

/**
 * Always returns true.
 */
public class IsAlwaysTrueRule
    extends InstallRule
{
    static final Logger log = Logger.getLogger(IsAlwaysTrueRule.class);

    public boolean evaluate() {
        return true;
    }

    /**
     * Prefixes each message with the class name before sending it to the inherited non-localized
     * debug log.
     */
    private void printDebugMessage(String message) {
        logNonLocalizedDebugMessage("IsAlwaysTrueRule: " + message);
    }
}
