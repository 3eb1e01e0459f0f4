package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.version.InstalledVersionUtility;

import java.io.File;
import java.util.Properties;

/**
 * This class provides methods to execute the add_columns build target defined
 * in the installModules.xml or installTpatch.xml file, depending on the
 * installed version.
 **/

public class AntAddColumns extends AntExecute {
/**
 * Initializes the object data for AddColumns execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntAddColumns(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}

/**
 * Initializes the object data for AddColumns execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntAddColumns(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for AddColumns execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntAddColumns(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}

/**
 * Creates and returns the Properties object needed to execute the AddColumns Ant target
 *
 * @return Properties object
 **/
	private Properties generateAddAolumnsProperties() throws Exception {
		// Ant property name; its value is the absolute path of the install directory.
		final String INSTALLROOT = "installroot";	
		
		String installrootValue = getInstallDir().getAbsolutePath();

		Properties props = new Properties();
		props.put(INSTALLROOT, installrootValue);
		return props;
	}

/**
 * obtains a list of environment variables needed by AddColumns target and
 * formats them to pass them to the Ant target.
 *
 * @return a String array of the form 'key=value', this argument format required by Ant
 **/
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables(); 
	}

	/**
	 * Chooses the build file that holds the add_columns target for the installed version.
	 * @return Returns the buildfile path
	 */
	private String setupBuildFileXML() throws Exception{
		String tempDir = null;
		// When this version check holds, the target comes from installTpatch.xml, otherwise from
		// installModules.xml. Both files are taken from the temp patch temp dir.
		if (InstalledVersionUtility.is102F000ToM022Installation(getInstallDir())){
			tempDir = TempFolderManager.getTempPatchTempDir().getAbsolutePath()+fileSeperator+"installTpatch.xml";
		}else{
			tempDir = TempFolderManager.getTempPatchTempDir().getAbsolutePath()+fileSeperator+"installModules.xml";
		}
		return tempDir;
	}

/**
 * Execute the AddColumns ant target.
 **/
	public void executeAddAolumns() throws Exception {
		// Set only after Ant and the completion message both succeed. The finally block uses it to
		// show the failure message while the exception still propagates to the caller.
		boolean success = false;

		// The start message is shown before the build file is chosen, so it also appears when that
		// choice throws.
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "157", null));

		try {
			String antBuildFile		= setupBuildFileXML();
			String antTarget		= "add_columns";
			Properties props		= generateAddAolumnsProperties();
			String[] customEnvs		= getCustomEnvVariables();

			// Any failure here skips the completion message and leaves success false.
			executeAntTarget(new File(antBuildFile), antTarget, props, customEnvs);

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "158", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "159", null));
			}
		}
	}
}
