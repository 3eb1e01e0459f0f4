/*
 * Runs the update_enunciate_index target from installModules.xml in the temporary patch folder. It
 * passes the install directory as the installroot property, along with extra environment
 * variables, and prints localized start and done messages, or a failure message. The three
 * constructors only forward their arguments to AntExecute.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.version.InstalledVersionUtility;

import java.io.File;
import java.util.Properties;

public class AntUpdateEnunciateIndex extends AntExecute{

	public AntUpdateEnunciateIndex(File JavaHome, File InstallDir) {
		super(JavaHome, InstallDir);
	}

	public AntUpdateEnunciateIndex(File JavaHome, File InstallDir, boolean Debug, boolean Verbose) {
		super(JavaHome, InstallDir, Debug, Verbose);
	}

	public AntUpdateEnunciateIndex(File JavaHome, File InstallDir, boolean Debug, boolean Verbose, String opts) {
		super(JavaHome, InstallDir, Debug, Verbose, opts);
	}

	/**
	 * Puts in a single key, installroot, set to the absolute install path. For example, a relative
	 * install directory "Windchill" in a JVM started in /opt becomes "/opt/Windchill".
	 */
	private Properties generateUpdateEnunciateIndexProperties() throws Exception {
    	final String INSTALLROOT="installroot";
    	final String tempInstallRoot = this.getInstallDir().getAbsolutePath();
    	final Properties properties = new Properties();
    		
    	properties.put(INSTALLROOT, tempInstallRoot);
		return properties;
    }

	/**
	 * Builds a new AntExecutionCustomEnvironment on each call and returns its variable array as
	 * is.
	 */
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment antEnv = new AntExecutionCustomEnvironment();
		return antEnv.getCustomEnvVariables();
	}

	public void executeUpdateEnunciateIndex() throws Exception {
		//This target is skipped for 10.2 F000 to M022 installations
		if(!InstalledVersionUtility.is102F000ToM022Installation(this.getInstallDir())){
			// The failure message in the finally block prints whenever the try block ends before
			// this flag is set, including when an exception is thrown. With no catch, that
			// exception still reaches the caller.
			boolean success = false;
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "160", null));  
			try {
				// The path is built by plain string joining, and this code does not check that the
				// file exists; a missing file shows up only when the target runs.
				final String antTargetFilePathName = TempFolderManager.getTempPatchTempDir().getAbsolutePath() + AntExecute.fileSeperator + "installModules.xml";
				final File antTargetFile = new File(antTargetFilePathName); 
				final String antTarget = "update_enunciate_index";
		 		final Properties properties = this.generateUpdateEnunciateIndexProperties();
		 		final String[] customEnvironmentVariables = this.getCustomEnvVariables();
		 		executeAntTarget(antTargetFile, antTarget, properties,customEnvironmentVariables);
				Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "161", null));  
				success = true;
			} finally {
				if (!success) {
					Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "162", null));  
				}
			}
		}

	}
}
