package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

/**
 * Returns true if this is not a silent install.
 */
public class IsNotSilentInstallRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsNotSilentInstallRule.class);

    public boolean evaluate() {
        // Exact inverse of IsSilentInstallRule; both read isSilentInstall().
        return !isSilentInstall();
    }
}
