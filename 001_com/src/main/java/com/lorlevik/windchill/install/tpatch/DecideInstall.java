/*
 * Decides whether a temporary patch may be installed into the installation directory held by the
 * ParseInputArguments object. Each check reads that directory: version compatibility against
 * installer/instreg, the wt.intersvrcom.ultraLight property for replica status, a
 * wtSafeArea/siteMod directory, and the installation registry's list of installed temp patches.
 * The registry check is combined with the force and normal install flags. The two decide methods
 * print a localized message for each failed condition and return the combined verdict.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.version.TempPatchVersionCheck;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.util.install.InstallationRegistryUtilities;

import java.io.File;
import java.io.IOException;

public class DecideInstall {

	private String fileSeperator = File.separator;
	ParseInputArguments ParseInputArgumentsObj = null;

	public DecideInstall(ParseInputArguments pia) {
		ParseInputArgumentsObj = pia;	
	}
	
	protected ParseInputArguments getParseInputArgumentsObj() {
		return ParseInputArgumentsObj;
	}

	private File getInstallDir() {
		return ParseInputArgumentsObj.getInstallDir();
	}

	/**
	 * All four checks run before any result is used, so each check's console output and exceptions
	 * occur even when an earlier check already rules the install out. Install goes ahead only when
	 * the patch is compatible, the install flags allow it, the site is not a replica and there is
	 * no site-mod safe area. Each failing condition prints its own localized message naming the
	 * patch, between the opening message 110 and the closing 146.
	 */
	public boolean decideTempPatchInstall() throws Exception {
		int returnCode = 0;
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "110", null));

		boolean isCompatible = isTempPatchCompatible();
		boolean isForceInstall = forceInstallDecide();
		boolean isReplica = checkReplica();
		boolean isSafeAreaInstall = safeAreaInstall();

		boolean shouldInstall = !isReplica && isCompatible && isForceInstall && !isSafeAreaInstall;
		if (!isCompatible) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "144", new Object[] {Utilities.getTempPatchName()}));
		}
		if (!isForceInstall) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "145", new Object[] {Utilities.getTempPatchName()}));
		}
		if (isReplica) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "147", new Object[] {Utilities.getTempPatchName()}));
		}
		if (isSafeAreaInstall) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "148", new Object[] {Utilities.getTempPatchName()}));
		}

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "146", null));
		return shouldInstall;
	}

	/**
	 * Uses the same message framing as decideTempPatchInstall, but only compatibility and replica
	 * status decide the result. The install flags, the registry and the safe area are not
	 * consulted.
	 */
	public boolean decideSeletiveInstall() throws Exception {
		int returnCode = 0;
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "110", null));

		boolean isCompatible = isTempPatchCompatible();
		boolean isReplica = checkReplica();

		boolean shouldInstall = !isReplica && isCompatible;
		if (!isCompatible) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "144", new Object[] {Utilities.getTempPatchName()}));
		}
		if (isReplica) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "147", new Object[] {Utilities.getTempPatchName()}));
		}

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "146", null));
		return shouldInstall;
	}

	public boolean isTempPatchAlreadyInstalled() throws IAException, IOException {
		return isTempPatchAlreadyInstalled(Utilities.getTempPatchName());
	}

	/**
	 * Matches the name case-insensitively against the temp patches recorded in the installation
	 * registry of the install directory. A null registry counts as not installed.
	 */
	public boolean isTempPatchAlreadyInstalled(String tempPatchName) throws IAException{
		InstalledTempPatch[] installedTpatches = null;
		InstallationRegistry installReg = InstallationRegistryUtilities.getInstallationRegistryFrom(getInstallDir());
		if (installReg != null) {
			installedTpatches = installReg.getInstalledTempPatches();
			boolean present = false;
			for (int i = 0; i < installedTpatches.length; i++) {
				if (installedTpatches[i].getName().equalsIgnoreCase(tempPatchName)) {
					present = true;
					break;
				}
			}
			if (present) {
				return true;
			}
		}
		return false;

	}

	public boolean forceInstallDecide() throws IAException, IOException {
		// && binds tighter than ||, so a forced install is allowed even when the patch is already
		// present. Otherwise the normal flag must be set and the patch must be absent. Example:
		// force false, normal true and already installed true gives false.
		return (forceInstall() || normalInstall() && !isTempPatchAlreadyInstalled());
	}

	public boolean safeAreaInstall() throws IAException, IOException {
		File safeArea = new File(ParseInputArgumentsObj.getInstallDir(),"wtSafeArea");
		File siteMod = new File(safeArea, "siteMod");

		// Only an existing directory counts; a plain file named siteMod gives false.
		if(siteMod.exists() && siteMod.isDirectory()) {
			System.out.println("isSafeAreaInstall=true");
			return true;
		} else {
			System.out.println("isSafeAreaInstall=false");
			return false;
		}
	}

	public boolean forceInstall() {
		if (ParseInputArgumentsObj.getForceTempPatchInstall()) {
			return true;
		} else {
			return false;
		}
	}

	public boolean normalInstall() {
		if (ParseInputArgumentsObj.getTempPatchInstall()) {
			return true;
		}
		return false;
	}

	public boolean isTempPatchCompatible() throws Exception {
		int returnCode = 0;
		// Returns the TempPatchVersionCheck verdict for the installer/instreg folder of the
		// install directory unchanged.
		if (new TempPatchVersionCheck().checkCompatibility("ie", getInstallDir().toString()
				+ fileSeperator + "installer" + fileSeperator + "instreg")) {
			return true;
		}
		return false;
	}

	public boolean checkReplica() throws IOException {
		String isReplica = Utilities.getWTProperties("wt.intersvrcom.ultraLight", getInstallDir());
		// Only the value true, in any case, marks a replica. A missing property (null) or any
		// other value is treated as not a replica.
		if ("true".equalsIgnoreCase(isReplica)) {
			System.out.println("\nisReplica=true");
			return true;
		} else {
			System.out.println("\nisReplica=false");
			return false;
		}
	}

}
