/*
 * Install rule whose evaluate result is simply Platform.onWindows(), holding no state, so it can
 * be reused freely.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class OnWindowsRule extends InstallRule
{
    static final Logger log = Logger.getLogger(OnWindowsRule.class);
    
    public boolean evaluate()
    {
        return Platform.onWindows();
    }
}
