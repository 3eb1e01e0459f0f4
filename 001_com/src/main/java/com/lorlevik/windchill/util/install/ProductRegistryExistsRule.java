package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.instassm.IAException;

import org.apache.log4j.Logger;

/**
 *  This rule checks whether an installation registry can be read from the
 *  load point.
 */
public class ProductRegistryExistsRule extends InstallRule {
    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(ProductRegistryExistsRule.class);

    /**
     * Performs the check.
     * @return true if an installation registry exists under the load point;
     *         false otherwise.
     */
    @Override
    public boolean evaluate() {
        // The rule passes itself so the utility resolves the load point through this rule's
        // context.
        InstallationRegistryUtilities irUtil =
                new InstallationRegistryUtilities(this);
        try {
            if (irUtil.getInstallationRegistryFromLoadPoint() == null) {
                return false;
            }
        }
        catch (IAException iae) {
            // A read failure is treated the same as a missing registry. The stack trace goes to
            // stderr and the rule evaluates to false instead of propagating the exception.
            iae.printStackTrace();
            return false;
        }
        return true;
    }
}
