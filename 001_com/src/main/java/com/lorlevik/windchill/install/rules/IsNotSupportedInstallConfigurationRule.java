/*
 * Inverts the parent's supported-configuration check, so it passes only when that check, including
 * its relaxed-check path, fails.
 */
package com.lorlevik.windchill.install.rules;

import org.apache.log4j.Logger;

public class IsNotSupportedInstallConfigurationRule extends AbstractSupportedInstallConfigurationRule {

	static final Logger log = Logger.getLogger(IsNotSupportedInstallConfigurationRule.class);
	
	public boolean evaluate() {
        return !super.evaluate();
    }
}
