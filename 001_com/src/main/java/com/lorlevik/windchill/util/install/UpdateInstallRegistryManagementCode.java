package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.instassm.InstallationRegistryCodeManager;

import org.apache.log4j.Logger;

/**
 * Update the management code (version) used by the installation registry code 
 * manager.
 */
public class UpdateInstallRegistryManagementCode extends InstallAction
{
    static final Logger log = Logger.getLogger(UpdateInstallRegistryManagementCode.class);

    /**
     * Perform the upgrade of the installation registry management code.
     */
    public synchronized void process() throws Exception
    {
        // The action holds no state of its own. The synchronized lock only orders calls made on
        // the same instance.
        InstallationRegistryCodeManager.updateInstallRegistryCode();
    }
}
