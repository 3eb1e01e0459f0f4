package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

/**
 * The IsAdminRule class is an InstallRule that determines whether the
 * Installation Wizard's Platform.isAdmin() method returns true, allowing
 * an installer panel to be shown (or hidden).
 */
public class IsAdminRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsAdminRule.class);

    /**
     * Each call asks Platform.isAdmin() again. Nothing is cached here, so the result follows the
     * current platform state.
     */
    public boolean evaluate() {
        return Platform.isAdmin();
    }
}
