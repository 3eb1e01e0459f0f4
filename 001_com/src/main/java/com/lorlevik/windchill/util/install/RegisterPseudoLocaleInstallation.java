package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledLocale;

import java.io.IOException;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * <CODE>RegisterPseudoLocaleInstallation</CODE> is an <CODE>InstallAction</CODE>
 * which registers the pseudo locale. If no installation registry can be read
 * from the load point, an exception is thrown.
 * 
 * This class requires a the load point at a minimum. It writes a datafile for
 * the pseudo locale and then rebuilds the installation registry.
 */
public class RegisterPseudoLocaleInstallation extends InstallAction {
    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(RegisterPseudoLocaleInstallation.class);

    /**
     * Our <CODE>InstallationRegistryUtilities</CODE> instance.
     */
    private InstallationRegistryUtilities installerRegUtil_ =
        new InstallationRegistryUtilities(this);

    /**
     * Overridden to do our thing.
     * @throws IAException If an exception occurs.
     */
    @Override
    public synchronized void process()
            throws IAException, WTException, IOException {
        // First make sure we can read the installed inventory.
        InstallationRegistry ir = 
            installerRegUtil_.getInstallationRegistryFromLoadPoint();
        // The registry must be readable before the pseudo locale file is written. Message "45" is
        // thrown otherwise.
        if (ir == null) {
            throw new WTException(installResource.class.getName(),
                    "45", null);
        }

        // Make sure the installer does its registry management.
        try {
            // The management code has to be updated before registering. Any failure becomes a
            // WTException; the original exception is only printed.
            invoke(new UpdateInstallRegistryManagementCode());
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new WTException("Update to install registry management " +
                    "code failed.");
        }

        // Now register the pseudo locale.
        InstalledLocale il = new InstalledLocale(
                InstalledLocale.PSEUDO_LOCALE_CODE,
                InstalledLocale.PSEUDO_LOCALE_NAME);

        // The pseudo locale is always registered, with no variable deciding whether it is
        // selected.
        il.saveToRegistryDir();

        // The locale was just constructed, so this message depends only on what its toString()
        // returns.
        if (il.toString() == null || il.toString().length() == 0) {
            Log.logNonLocalizedDebugMessage("There are no pseudo locales to register.");
        }

        // Re-write our file.
        installerRegUtil_.rebuildInstallationRegistry(false);
    }
}
