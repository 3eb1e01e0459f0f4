package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.instassm.IAConstants;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.instassm.UpdateInstallationRegistry;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import wt.util.version.WindchillVersion;

/**
 * The RegistryManager class provides methods to support the registration of
 * the temp patch in the installation registry: saving the temp patch record
 * to the registry directory, updating the installation registry and
 * capturing a snapshot of the installation.
 */

public class RegistryManager {

    private ParseInputArguments ParseInputArgumentsObj = null;

    /**
     * The arguments must already be parsed, because the registry root is initialised from their
     * install directory here.
     */
    public RegistryManager(ParseInputArguments ParseInputArgumentsObj)
	    throws IAException {
	this.ParseInputArgumentsObj = ParseInputArgumentsObj;

	// Initialize the install assembly registry root dir based on the
	// install directory.
	IAConstants.initFromWindchillRootDir(this.ParseInputArgumentsObj
		.getInstallDir());
    }

    protected ParseInputArguments getParseInputArgumentsObj() {
	return this.ParseInputArgumentsObj;
    }

    /**
     * Captures a snapshot of the windchill installation.
     * 
     * @throws Exception: Indicates failure to capture a snapshot of the
     * windchill installation.
     * 
     */
    public void captureRegistrySnapshot() throws Exception {
    // The failure message comes from the finally block. The original exception still propagates to
    // the caller.
    Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "25", null));
	boolean isSuccess = false;
	try {
	    WindchillVersion.reportOnInstall();
	    Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "26", null));
	    isSuccess = true;
	} finally {
	    if (!isSuccess) {
	        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "27", null));	    
	    }
	}

    }

    /**
     * Saves a record of the temp patch, with its name and a description that
     * carries the temp patch sequence, to the registry directory.
     * 
     * @throws Exception
     */
    protected void createTempPatchDotTpFile() throws Exception {
	// Both name and description come from Utilities; only the description is changed here.
	String tpName = Utilities.getTempPatchName();
	String tpDesc = Utilities.getTempPatchDescription();
	// modify description with sequence
	tpDesc = tpDesc + " [Seq " + TpPropsValidator.getInstance().getTempPatchProperty("tp.sequence") + "]";
	InstalledTempPatch TempPatch = new InstalledTempPatch(tpName, tpDesc);
	TempPatch.saveToRegistryDir();
    }

    /**
     * Updates the Installation Assembly Registry.
     * 
     * @throws IAException: Indicates failure to update the installation
     * registry.
     */
    protected void updateInstallationRegistryWithEntryInTempPatchDotTpfile()
	    throws IAException {
	// Must Initialize IAConstants
	IAConstants.initFromWindchillRootDir(this.ParseInputArgumentsObj
		.getInstallDir());
	// IAConstants is initialised again just before the update so it resolves against this install
	// directory.
	UpdateInstallationRegistry.updateInstallationRegistry(true);

    }

    /**
     * Registers the temp patch in the windchill installation registry.
     * 
     */
    public void registerTempPatch() throws Exception {
    Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "22", null));
	boolean isSuccess = false;
	try {
	    // The temp patch record is saved before the registry update runs. A failure in either step
	    // skips the success message.
	    createTempPatchDotTpFile();
	    updateInstallationRegistryWithEntryInTempPatchDotTpfile();
	    Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "23", null));
	    isSuccess = true;
	} finally {
	    if (!isSuccess) {
	        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "24", null));	    
	    }
	}

    }

}
