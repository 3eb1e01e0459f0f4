package com.lorlevik.windchill.install.version;

import com.lorlevik.windchill.install.util.versioning.InstalledReleaseId;
import com.lorlevik.windchill.install.util.versioning.VersionCheck;
import com.lorlevik.windchill.instassm.ReleaseId;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Compares installed ReleaseId with list of supported ReleaseIds of a tempPatch installation.
 *
 */
public class TempPatchVersionCheck implements VersionCheck {

	private ReleaseId installedReleaseId;
	private ArrayList<ReleaseId> compatibleReleaseIdentifiers;
	private boolean isInstallable;
	private boolean isGenericTempPatch = false;

	public TempPatchVersionCheck() {
		this.installedReleaseId = null;
		this.compatibleReleaseIdentifiers = null;
		this.isInstallable = false;
	}

	/**
	 * Compares a pair of Integers for equality.
	 * 
	 * @param Integer1
	 * @param Integer2
	 * @return true/false
	 */
	public boolean compareIntValues(Integer Integer1, Integer Integer2) {
		if (Integer1.equals(Integer2))
			return true;
		else
			return false;

	}

	/**
	 * Compares the installed ReleaseId against a single compatible ReleaseId
	 * @param installedReleaseId
	 * @param compatibleReleaseId
	 * @return
	 */
	@Override
	public boolean compareReleaseIds(ReleaseId installedReleaseId, ReleaseId compatibleReleaseId) {
		boolean isInRange = false;
		// Only major, minor and service pack are read; no other part of the ReleaseId takes part
		// in the comparison.
		boolean majorEqual = compareIntValues(installedReleaseId.getMajor(), compatibleReleaseId.getMajor());
		boolean minorEqual = compareIntValues(installedReleaseId.getMinor(), compatibleReleaseId.getMinor());
		boolean servicePackEqual = compareIntValues(installedReleaseId.getServicePack(), compatibleReleaseId.getServicePack());

		// For a generic patch the service pack is ignored, e.g. installed 9.0 with service pack 25
		// matches a listed 9.0 entry whatever its service pack.
		if (isGenericTempPatch) {
			if (majorEqual && minorEqual) {
				isInRange = true;
			}
		} else {
			if (majorEqual && minorEqual && servicePackEqual) {
				isInRange = true;
			}
		}
		return isInRange;
	}

	/**
	 * check if installation patch is applicable.
	 * 
	 * @return true/false
	 */
	@Override
	public boolean isInstallable() {
		// Requires checkCompatibility to have filled the list first; before that the list is null.
		Iterator<ReleaseId> CompatibleReleaseIds = this.compatibleReleaseIdentifiers.iterator();
		// Stops at the first match. The flag is reset on each call, so the result reflects
		// only the current inputs.
		this.isInstallable = false;
		while (CompatibleReleaseIds.hasNext() && this.isInstallable != true) {
			ReleaseId compatibleReleaseId = CompatibleReleaseIds.next();			
				this.isInstallable = this.compareReleaseIds(installedReleaseId,  compatibleReleaseId);
		}
		return this.isInstallable;
	}

	/**
	 * Returns installed ReleaseId.
	 * 
	 * @return ReleaseId
	 */
	public ReleaseId getInstalledReleaseId() {
		return this.installedReleaseId;
	}

	/**
	 * Returns ReleaseId ArrayList of compatibleReleaseIndentifiers.
	 * 
	 * @return ArrayList of ReleaseIds
	 */
	public ArrayList<ReleaseId> getCompatibleReleaseIdentifiers() {
		return this.compatibleReleaseIdentifiers;
	}
	
	private void displayCompatibilityInfo(InstalledReleaseId installed, SupportedReleaseIds supported) {
		supported.displayIsGenericTempPatch();
		System.out.println("Installed ReleaseId: ");
		installed.displayInstalledReleaseId();
		System.out.println("Compatible ReleaseIds: ");
		supported.displayCompatibleReleaseIds();
	}

	/**
	 * Checks if the update patch is applicable or not.
	 * 
	 * @param baseInstallId
	 * @param installedRegistryPath
	 * @param compatibleVersionsXmlPath
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean checkCompatibility(String baseInstallId, String installedRegistryPath, final String compatibleVersionsXmlPath)
			throws Exception {

		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryPath);
		SupportedReleaseIds supported = new SupportedReleaseIds(baseInstallId, compatibleVersionsXmlPath);
		this.installedReleaseId = installedReleaseId.getInstalledReleaseId();
		this.compatibleReleaseIdentifiers = supported.getSupportedReleaseIds();
		// Must be set before isInstallable runs, since compareReleaseIds reads it.
		this.isGenericTempPatch = supported.getIsGenericTempPatch();
		// The details are printed before the result is computed.
		this.displayCompatibilityInfo(installedReleaseId, supported);
		return this.isInstallable();
	}

	/**
	 * Checks if the update patch is applicable or not.
	 * 
	 * @param baseInstallId
	 * @param installedRegistryPath
	 * @return
	 * @throws Exception
	 */
	@Override
	public boolean checkCompatibility(String baseInstallId, String installedRegistryPath) throws Exception {

		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryPath);
		SupportedReleaseIds supported = new SupportedReleaseIds(baseInstallId);
		this.installedReleaseId = installedReleaseId.getInstalledReleaseId();
		this.compatibleReleaseIdentifiers = supported.getSupportedReleaseIds();
		isGenericTempPatch = supported.getIsGenericTempPatch();
		this.displayCompatibilityInfo(installedReleaseId, supported);
		return this.isInstallable();
	}

	/**
	 * Command-line entry point.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(final String args[]) throws Exception {
		if (args.length != 2) {
			System.out.println("Usage: " + TempPatchVersionCheck.class.getName() + " " + "baseInstallId installRegistryLoc");
			// Exits with a nonzero status when the argument count is wrong.
			System.exit(-1);
		}
		TempPatchVersionCheck version = new TempPatchVersionCheck();
		
		// args[0] is passed as baseInstallId and args[1] as the installed registry path, and
		// compatibleVersions.xml comes from the classpath.
		if (version.checkCompatibility(args[0],args[1])) {
			System.out.println("Patch is installable.");
		} else {
			System.out.println("Patch is not installable.");
		}

	}

	@Override
	public boolean compareReleaseIds(ReleaseId installedReleaseId, ReleaseId startReleaseId, ReleaseId endReleaseId) {
		return false;
	}

}
