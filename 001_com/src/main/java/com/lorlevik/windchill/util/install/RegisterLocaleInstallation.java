package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.install.panels.LocaleChooser;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledLocale;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * <CODE>RegisterLocaleInstallation</CODE> is an <CODE>InstallAction</CODE>
 * which registers all locales selected in the locales collection (defined by
 * the <CODE>INPUT_VAR_PREFIX_VAR_NAME</CODE> initialized by the
 * <CODE>LocaleChooser</CODE> panel). If no installation registry can be read
 * from the load point, an exception is thrown.
 * 
 * This class requires a the load point at a minimum. It writes a datafile for
 * each registered locale and then rebuilds the installation registry.
 */
public class RegisterLocaleInstallation extends InstallAction {
    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(RegisterLocaleInstallation.class);

    /**
     * Name of variable (prefix) to query to determine the locales to register.
     * Available for publication to allow for this var to be set by a preceding
     * <CODE>LocaleChooser</CODE> via a mapping.
     */
    public static final String INPUT_VAR_PREFIX_VAR_NAME =
            "$WC.RegisterLocaleInstallation.localeVarPrefix$";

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
        // A null or blank prefix falls back to the default used by the LocaleChooser panel.
        String inputVarPfx =
                substituteVariable(INPUT_VAR_PREFIX_VAR_NAME);
        if (inputVarPfx == null || inputVarPfx.trim().length() == 0) {
            inputVarPfx = LocaleChooser.BROKEN_OUT_RESULT_PREFIX;
            Log.logNonLocalizedDebugMessage(
                "Input var prefix not defined; " +
                "falling back to default as defined by LocaleChooser panel.");
        }
        // A trailing dot is added so that only names directly under the prefix match. "a.b"
        // becomes "a.b.", which leaves "a.bc" unmatched.
        if (!inputVarPfx.endsWith(".")) {
            inputVarPfx += ".";
        }
        Log.logNonLocalizedDebugMessage("Locales to register will " +
            "be determined by looking for vars with names starting with the " +
            "string '" + inputVarPfx + "'.");

        // First make sure we can read the installed inventory.
        InstallationRegistry ir = 
            installerRegUtil_.getInstallationRegistryFromLoadPoint();
        // The registry must be readable before any locale data file is written. Message "45" is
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

        // Now register the locales.
        VariableNaming varNaming = new VariableNaming(this);
        Map locales = varNaming.getIAVariablesStartingWith(
                inputVarPfx, true);
        Set localeCodeSet = locales.keySet();
        Iterator it = localeCodeSet.iterator();
        while (it.hasNext()) {
        	String localeCode = (String)it.next();
            String varIndicatingIfLocaleIsSelected = (String)
                    locales.get(localeCode);
            // A remainder containing a dot is a nested name such as "<prefix>en.extra", not a
            // locale code, so it is skipped.
            if (localeCode.indexOf('.') != -1) {
            	Log.logNonLocalizedDebugMessage("Skipping var named '" +
                    inputVarPfx + localeCode + "' as the portion following " +
                    "the prefix (" + localeCode + ") contains a dot.");
            	continue;
            }
            else if (localeCode.trim().length() == 0) {
                Log.logNonLocalizedDebugMessage("Skipping var named '" +
                        inputVarPfx + localeCode + "' as the portion following " +
                        "the locale portion is empty.");
                continue;
            }
            // Only variables set to true are registered. Unselected locales are ignored, not
            // unregistered.
            if (VariableNaming.isTrue(varIndicatingIfLocaleIsSelected)) {
                Log.logNonLocalizedDebugMessage(
                        "Registerring locale with code '" + localeCode + "'.");

                InstalledLocale il;
                // The pseudo locale code is not parsed as a Locale and is stored with its fixed
                // name.
                if (localeCode.equals(InstalledLocale.PSEUDO_LOCALE_CODE)) {
                	il = new InstalledLocale(InstalledLocale.PSEUDO_LOCALE_CODE,
                        InstalledLocale.PSEUDO_LOCALE_NAME);
                }
                else {
                	Locale l = LocaleUtilities.getLocaleFromString(localeCode);
                    // The code is stored in Locale.toString() form, for example "en_US".
                    il = new InstalledLocale(l.toString());
                }

                il.saveToRegistryDir();
            }
        }
        // The size counts every matching variable, including skipped and unselected ones. The
        // message appears only when no variable matched at all.
        if (locales.size() == 0) {
            Log.logNonLocalizedDebugMessage("There are no locales to register.");
        }

        // Re-write our file.
        installerRegUtil_.rebuildInstallationRegistry(false);
    }
}
