/*
 * An install action whose process step writes the text of localized key "106" to the installer
 * debug log, then aborts the installation with the value -1.
 */
package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import org.apache.log4j.Logger;

/**
 * Logs a localized message and aborts the installation.
 *
 */
public class ClickwrapAborter extends InstallAction {
    static final Logger log = Logger.getLogger(ClickwrapAborter.class);

    public void process() throws Exception {
        Log.logNonLocalizedDebugMessage(LocaleUtilities.localize(installResource.class, "106", null));
        abortInstallation(-1);
    }
}
