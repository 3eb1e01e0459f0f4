/*
 * Install rule that passes straight through the result of Platform.onWindows2003(); it holds no
 * fields besides its logger.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class OnWindows2003Rule extends InstallRule
{
    static final Logger log = Logger.getLogger(OnWindows2003Rule.class);
    
    public boolean evaluate()
    {
        return Platform.onWindows2003();
    }
}
