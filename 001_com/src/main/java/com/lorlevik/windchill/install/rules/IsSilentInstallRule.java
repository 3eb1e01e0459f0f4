package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;

import org.apache.log4j.Logger;

/**
 * Returns true if this is a silent install.
 */
public class IsSilentInstallRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsSilentInstallRule.class);

    public boolean evaluate() {
        // Mirror of IsNotSilentInstallRule; exactly one of the two is true.
        return isSilentInstall();
    }
}
