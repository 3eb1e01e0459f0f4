/*
 * Runs the deploy_xconfs target from installModules.xml in the temporary patch folder. It passes
 * the install path and a maint flag as properties, plus extra environment variables, and prints
 * localized start, done or failure messages. Unlike the enunciate step, it runs with no
 * installed-version check.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

public class AntXconfManager extends AntExecute {

	public AntXconfManager(File JavaHome, File InstallDir) {
		super(JavaHome, InstallDir);
	}

	public AntXconfManager(File JavaHome, File InstallDir, boolean Debug, boolean Verbose) {
		super(JavaHome, InstallDir, Debug, Verbose);
	}

	public AntXconfManager(File JavaHome, File InstallDir, boolean Debug, boolean Verbose, String opts) {
		super(JavaHome, InstallDir, Debug, Verbose, opts);
	}

	/**
	 * Always builds exactly two entries: installroot, the absolute install path, and maint, always
	 * the string "true", whatever the options say.
	 */
	private Properties generateXconfManagerProperties() {
		final Properties properties = new Properties();
    	final String INSTALLROOT = "installroot";
    	final String installroot = this.getInstallDir().getAbsolutePath();
    	final String MAINT = "maint";
    	final String maint = "true";
    	properties.put(INSTALLROOT, installroot);
    	properties.put(MAINT, maint);    	
		return properties;
	}
	
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment antEnv = new AntExecutionCustomEnvironment();
		return antEnv.getCustomEnvVariables();
	}

	/**
	 * The start message is printed before the try block, so it still appears when getting the
	 * temporary folder fails. In that case the finally block also prints the failure message and
	 * the exception is passed on.
	 */
	public void executeXconfManager() throws Exception {
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "39", null));  
		boolean success = false;
		try {
			final String antTargetFilePathName = TempFolderManager.getTempPatchTempDir().getAbsolutePath() + AntExecute.fileSeperator + "installModules.xml";
			final File antTargetFile = new File(antTargetFilePathName); 
			final String antTarget = "deploy_xconfs";
	 		final Properties properties = this.generateXconfManagerProperties();
	 		final String[] customEnvironmentVariables = this.getCustomEnvVariables();
	 		executeAntTarget(antTargetFile, antTarget, properties,customEnvironmentVariables);
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "40", null));  
			success = true;
		} finally {
			if (!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "41", null));  
			}
		}
	}
}
