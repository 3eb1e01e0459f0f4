/*
 * Install rule whose result is simply the value of Platform.allowPseudoLanguage(), with no extra
 * logic or logging.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class AllowPseudoLanguageRule extends InstallRule {
	
	static final Logger log = Logger.getLogger(AllowPseudoLanguageRule.class);
	
	public boolean evaluate() {
		return Platform.allowPseudoLanguage();
	}
}
