/*
 * Install rule that passes on any platform for which Platform.onWindows() reports false.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class IsNotWindowsRule extends InstallRule {

    static final Logger log = Logger.getLogger(IsNotWindowsRule.class);

    public boolean evaluate() {
        return !Platform.onWindows();
    }
}
