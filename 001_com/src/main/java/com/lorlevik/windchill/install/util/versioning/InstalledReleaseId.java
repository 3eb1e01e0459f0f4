package com.lorlevik.windchill.install.util.versioning;

import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.ReleaseId;

import java.io.File;

/**
 * This class extracts installed ReleaseId of given assembly.
 *
 */
public class InstalledReleaseId {

	private String baseInstallId = null;
	private ReleaseId installedReleaseId;
	private String installedRegistry = null;

	/**
	 * Constructor that takes string of installedRegistry file and assebly id as argument and sets installed ReleaseId object.
	 * 
	 * @param baseInstallId
	 * @param installedRegistry
	 * @throws Exception
	 */
	public InstalledReleaseId(String baseInstallId, String installedRegistry) throws Exception {

		this.baseInstallId = baseInstallId;
		this.installedReleaseId = null;
		this.installedRegistry = installedRegistry;
		// The registry file is read during construction, so the constructor itself fails when the
		// file is absent.
		setInstalledReleaseId();
	}

	/**
	 * models Installed ReleaseId from InstalledAssembly object.
	 * @param baseInstallId
	 * @return ReleaseId
	 * @throws Exception
	 */
	private ReleaseId captureReleaseId(String baseInstallId) throws Exception {
		String fSep = File.separator;
		// The registry file is <installedRegistry>/<baseInstallId>.ia, so "instreg" and "ie" give
		// "instreg/ie.ia" on a system using "/" as separator.
		File InstalledRegistry = new File(installedRegistry + fSep + baseInstallId + ".ia");

		// A missing path and a directory of that name both end in the exception below rather than
		// a null result.
		if (InstalledRegistry.exists() && InstalledRegistry.isFile()) {
			InstalledAssembly installedAssembly = new InstalledAssembly(InstalledRegistry);
			ReleaseId installedReleaseId = installedAssembly.getReleaseId();
			return installedReleaseId;
		} else {
			throw new Exception("Invalid path to " + baseInstallId + ".ia file." + " File " + InstalledRegistry.toString() + " does't exist.");
		}
	}

	public void setInstalledReleaseId() throws Exception {
		this.installedReleaseId = captureReleaseId(baseInstallId);
	}
	
	/**
	 * Returns installed ReleaseId object.
	 * 
	 * @return installedReleaseId
	 */
	public ReleaseId getInstalledReleaseId() {
		return this.installedReleaseId;
	}
	
	/**
	 * Prints installed ReleaseId.
	 */
	public void displayInstalledReleaseId() {
		System.out.println(this.installedReleaseId);
	}
}
