/*
 * Install rule that passes straight through the result of Platform.onSolarisX86_64(); it holds no
 * fields besides its logger.
 */
package com.lorlevik.windchill.install.rules;

import com.lorlevik.windchill.install.framework.InstallRule;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class OnSolarisX86_64Rule extends InstallRule
{
    static final Logger log = Logger.getLogger(OnSolarisX86_64Rule.class);
    
    public boolean evaluate()
    {
        return Platform.onSolarisX86_64();
    }
}
