package com.lorlevik.windchill.install.version;

import com.lorlevik.windchill.install.util.versioning.InstalledReleaseId;

import java.io.File;

/**
 * This class checks the major and minor version of an installed assembly, read from
 * the 'installer/instreg' registry below the given installation location.
 *
 */
public class InstalledVersionUtility {
	protected static String fileSeperator = File.separator;
	/**
	 * Default assembly id for the single-argument checks, so they read
	 * <location>/installer/instreg/ie.ia.
	 */
	private static String baseInstallId =  "ie";

	/**
	 * Generates installation flag by comparing the major and minor version of the installed Installer.ia for 9.0 installations.
	 * 
	 * @param installedLocation
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is90Installation(File installedLocation) throws Exception {
		final int major = 9;
		final int minor = 0;		
		// For example "/opt/wc" becomes "/opt/wc/installer/instreg" on a system using "/" as
		// separator.
		String installedRegistryLocation = installedLocation.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		// The registry file is read again on every call, and a missing file raises an exception
		// instead of returning false.
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		// Only major and minor are compared, so any service pack of 9.0 matches.
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedLocation
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is91Installation(File installedLocation) throws Exception {
		final int major = 9;
		final int minor = 1;
		String installedRegistryLocation = installedLocation.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedLocation
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is10Installation(File installedLocation) throws Exception {
		final int major = 10;
		final int minor = 0;
		String installedRegistryLocation = installedLocation.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		// Major 10 with minor 0 only; 10.1 and 10.2 installations return false here.
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedLocation
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is101Installation(File installedLocation) throws Exception {
		final int major = 10;
		final int minor = 1;
		String installedRegistryLocation = installedLocation.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Checks for a 10.2 installation with a service pack of at most 22.
	 * 
	 * @param installedLocation
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is102F000ToM022Installation(File installedLocation) throws Exception {
		final int major = 10;
		final int minor = 2;
		// Inclusive upper bound with no lower bound: 10.2 with service pack 0 through 22 gives
		// true, 10.2 with 23 gives false.
		final int servicePackRange = 22;
		String installedRegistryLocation = installedLocation.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor && installedReleaseId.getInstalledReleaseId().getServicePack() <= servicePackRange) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedRegistryPath
	 * @param baseInstallId
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is90Installation(File installedRegistryPath, String baseInstallId) throws Exception {
		final int major = 9;
		final int minor = 0;
		// The parameter is an installation root despite its name, and installer/instreg is still
		// appended to it.
		String installedRegistryLocation = installedRegistryPath.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		// The passed baseInstallId replaces the default "ie", so the file read is
		// <root>/installer/instreg/<baseInstallId>.ia.
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedRegistryPath
	 * @param baseInstallId
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is91Installation(File installedRegistryPath, String baseInstallId) throws Exception {
		final int major = 9;
		final int minor = 1;
	    String installedRegistryLocation = installedRegistryPath.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedRegistryPath
	 * @param baseInstallId
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is10Installation(File installedRegistryPath, String baseInstallId) throws Exception {
		final int major = 10;
		final int minor = 0;
		String installedRegistryLocation = installedRegistryPath.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Generates installation flag for filter conditions by comparing the major and minor version of the installed Installer.ia
	 * 
	 * @param installedRegistryPath
	 * @param baseInstallId
	 * @return boolean
	 * @throws Exception
	 */
	public static boolean is101Installation(File installedRegistryPath, String baseInstallId) throws Exception {
		final int major = 10;
		final int minor = 1;
		String installedRegistryLocation = installedRegistryPath.toString() + fileSeperator + "installer" + fileSeperator + "instreg";
		InstalledReleaseId installedReleaseId = new InstalledReleaseId(baseInstallId, installedRegistryLocation);
		if (installedReleaseId.getInstalledReleaseId().getMajor() == major
				&& installedReleaseId.getInstalledReleaseId().getMinor() == minor) {
			return true;
		} else {
			return false;
		}
	}
}
