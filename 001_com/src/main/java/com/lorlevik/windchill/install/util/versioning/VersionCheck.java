package com.lorlevik.windchill.install.util.versioning;

import com.lorlevik.windchill.instassm.ReleaseId;

/**
 * This interface helps compare supported ReleaseIds and installed ReleaseId and check the applicability of a patch for installation.
 * 
 *
 */
public interface VersionCheck {

	/**
	 * Checks if an installed ReleaseId falls within the range defined by two ReleaseIds.
	 * 
	 * @param installedReleaseId
	 * @param startReleaseId
	 * @param endReleaseId
	 * @return true/false
	 */
	public boolean compareReleaseIds(ReleaseId installedReleaseId, ReleaseId startReleaseId, ReleaseId endReleaseId);

	/**
	 * Compares the installed ReleaseId against a single compatible ReleaseId
	 * 
	 * @param installedReleaseId
	 * @param compatibleReleaseId
	 * @return
	 */
	public boolean compareReleaseIds(ReleaseId installedReleaseId, ReleaseId compatibleReleaseId);

	/**
	 * Checks if the installed ReleaseId is found in the CompatibleReleaseIds.
	 * 
	 * @return true/false
	 */
	public boolean isInstallable();

	/**
	 * Checks if the installed ReleaseId is found in the CompatibleReleaseIds.
	 * 
	 * @param baseInstallId
	 * @param installedRegistry
	 * @param compatibleVersionsXmlPath
	 * @return
	 * @throws Exception
	 */
	public boolean checkCompatibility(String baseInstallId, String installedRegistry, String compatibleVersionsXmlPath) throws Exception;

	/**
	 * Checks if the installed ReleaseId is found in the CompatibleReleaseIds. Normally picks compatibleVersions.xml in classpath.
	 * 
	 * @param baseInstallId
	 * @param installedRegistryPath
	 * @return
	 * @throws Exception
	 */
	public boolean checkCompatibility(String baseInstallId,
			String installedRegistryPath) throws Exception;

}
