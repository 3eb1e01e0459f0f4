package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

/**
 * This class provides methods to execute the deploy_jws_client build target defined
 * in the installModules.xml file.
 **/

public class AntDeployJwsClient extends AntExecute {
/**
 * Initializes the object data for Jar Client Application execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntDeployJwsClient(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}

/**
 * Initializes the object data for Jar Client Application execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntDeployJwsClient(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for Jar Client Application execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntDeployJwsClient(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}

/**
 * Creates and returns the Properties object needed to execute the
 * deploy Client Application Ant Target
 *
 * @return Properties object
 **/
	private Properties generateDeployJwsClientProperties() throws Exception {
		// Ant property name; its value is the absolute path of the install directory.
		final String INSTALLROOT = "installroot";	
		
		String installrootValue = getInstallDir().getAbsolutePath();

		Properties props = new Properties();
		props.put(INSTALLROOT, installrootValue);
		return props;
	}

/**
 * obtains a list of environment variables needed by
 * deploy Client Application ant target and formats them to pass them to
 * the Ant target.
 *
 * @return a String array of the form 'key=value', this argument format required by Ant
 **/
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables(); 
	}

/**
 * Execute the deploy Client Application ant target.
 **/
	public void executeDeployJwsClient() throws Exception {
		// Set only after Ant and the completion message both succeed. The finally block uses it to
		// show the failure message while the exception still propagates.
		boolean success = false;

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "135", null));

		try {
			// Always read from installModules.xml in the temp patch temp dir.
			String antBuildFile		= TempFolderManager.getTempPatchTempDir().getAbsolutePath()
										+ fileSeperator
										+ "installModules.xml";
			String antTarget		= "deploy_jws_client";
			Properties props		= generateDeployJwsClientProperties();
			String[] customEnvs		= getCustomEnvVariables();

			// Any failure here skips the completion message and leaves success false.
			executeAntTarget(new File(antBuildFile), antTarget, props, customEnvs);

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "136", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "137", null));
			}
		}
	}
}
