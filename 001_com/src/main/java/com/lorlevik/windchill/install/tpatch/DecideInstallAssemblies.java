/*
 * Finds which assembly zips delivered with the current temp patch match assemblies already
 * registered in the installation. setupAssembliesInstalledByTempPatch lists
 * installer/tpatch/<patch name> under the install directory. For each .zip file it strips the
 * suffix to get the assembly name and treats the assembly as installed when
 * installer/instreg/<name>.ia exists. Matching names accumulate in a list that
 * getAssembliesInstalledByTempPatch exposes, so setup must run before the list is read.
 */
package com.lorlevik.windchill.install.tpatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class DecideInstallAssemblies {

	private String fileSeperator = File.separator;
	private File installDir = null;
	private ArrayList<String> assembliesInstalledByTempPatch = new ArrayList<String>();

	public DecideInstallAssemblies(File install) {
		installDir = install;
	}
	
	protected File getInstallDir() {
		return installDir;
	}

	/**
	 * Returns the live list, not a copy. It is filled only by setupAssembliesInstalledByTempPatch
	 * and never cleared, so a second setup call appends the same names again.
	 */
	public ArrayList<String> getAssembliesInstalledByTempPatch() {
		return assembliesInstalledByTempPatch;
	}

	protected void updateAssembliesInstalledByTempPatch(String assembly) {
		assembliesInstalledByTempPatch.add(assembly);
	}

	protected boolean assemblyNameDotIAFileExists(File iaFile) {
		if (iaFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

	protected File getAssemblyNameDotIAFile(String assemblyName) {
		String iaFilePath = (getInstallDir() + fileSeperator + "installer" + fileSeperator +
				"instreg" + fileSeperator + assemblyName + ".ia");

		return new File(iaFilePath);
	}

	/**
	 * The endsWith check makes lastIndexOf find the final suffix, so only the last .zip is cut:
	 * "a.zip.zip" gives "a.zip". A name without the suffix throws.
	 */
	protected String getAssemblyName(String assemblyZip) throws Exception {
		String dotZip = ".zip";
		if (assemblyZip.endsWith(dotZip)) {
			int index = assemblyZip.lastIndexOf(dotZip);

			return assemblyZip.substring(0, index);
		} else
			throw new Exception("Trying to find assembly from " + assemblyZip +
					" file. Please ensure its a zip file.");
	}

	protected String getAssemblyNameDotZip(File zip) {
		String tpAssemblyNamePath = zip.getPath();

		int tpAnpLength = tpAssemblyNamePath.length();

		// Drops the parent path plus one separator: for /x/tp/asm.zip the parent /x/tp plus
		// separator is 6 characters, leaving asm.zip.
		int tpAnLength = (zip.getParent()+fileSeperator).length();

		return tpAssemblyNamePath.substring(tpAnLength, tpAnpLength);
	}

	protected String getAssemblyNameFromAssemblyNameDotZip(File assemblyNameDotZipFile) throws Exception {
		String assemblyNameDotZip = getAssemblyNameDotZip(assemblyNameDotZipFile);
		return getAssemblyName(assemblyNameDotZip);
	}

	public boolean isAssemblyNameFromAssemblyNameDotZipFileInstalled(File assemblyNameDotZip) throws Exception {
		int returnCode = 0;
		String assemblyName = getAssemblyNameFromAssemblyNameDotZip(assemblyNameDotZip);
		File assemblyNameDotIA = getAssemblyNameDotIAFile(assemblyName);
		return assemblyNameDotIAFileExists(assemblyNameDotIA);
	}

	protected File[] getListOfFilesInRootDirectory(File tpatchRootDir) throws FileNotFoundException {
		File[] listOfFilesInRootDir = null;

		if (tpatchRootDir.exists() && tpatchRootDir.isDirectory()) {
			listOfFilesInRootDir = tpatchRootDir.listFiles();
			return listOfFilesInRootDir;
		} else {
			throw new FileNotFoundException("Please check if the directory " + tpatchRootDir.getAbsolutePath() + " exists in your install.");
		}

	}

	public void setupAssembliesInstalledByTempPatch() throws Exception {
		File tpatchRootDirectory = new File(getInstallDir() + fileSeperator +"installer" + fileSeperator +
				"tpatch" + fileSeperator + Utilities.getTempPatchName());

		for (File assemblyZip:getListOfFilesInRootDirectory(tpatchRootDirectory)) {
			// The .zip test runs first so that non-zip files never reach getAssemblyName, which
			// would throw for them.
			if (assemblyZip.toString().endsWith(".zip") && isAssemblyNameFromAssemblyNameDotZipFileInstalled(assemblyZip)) {
				updateAssembliesInstalledByTempPatch(getAssemblyNameFromAssemblyNameDotZip(assemblyZip));
			}
		}

	}
}
