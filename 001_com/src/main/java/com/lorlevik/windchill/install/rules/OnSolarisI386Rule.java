/*
 * Install rule that passes straight through the result of Platform.onSolarisI386(); it holds no
 * fields besides its logger.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class OnSolarisI386Rule extends InstallRule
{
    static final Logger log = Logger.getLogger(OnSolarisI386Rule.class);
    
    public boolean evaluate()
    {
        return Platform.onSolarisI386();
    }
}
