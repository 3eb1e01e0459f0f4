/*
 * On a WIDE platform, sets CHECK_DISK_SPACE to OFF; on any other platform it logs message 19 and
 * leaves that variable as it was.
 */
package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Platform;

import org.apache.log4j.Logger;

public class WIDETurnOffDiskSpaceCheck extends InstallAction {
    static final Logger log = Logger.getLogger(WIDETurnOffDiskSpaceCheck.class);

    public static void main(String[] args) {
        WIDETurnOffDiskSpaceCheck actionInstance = new WIDETurnOffDiskSpaceCheck();
        actionInstance.processCustomAction(args);
    }

    public void process() throws Exception {
        if (!Platform.isWIDE()) {
            logMessage("19", null);
            return;
        }
        setVariable("CHECK_DISK_SPACE", "OFF");
    }
}
