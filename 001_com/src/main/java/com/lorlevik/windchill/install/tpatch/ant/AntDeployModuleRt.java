package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

/**
 * This class provides methods to execute the deploy_module_rt build target defined
 * in the installModules.xml file.
 **/

public class AntDeployModuleRt extends AntExecute {
/**
 * Initializes the object data for DeployModuleRt execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntDeployModuleRt(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}

/**
 * Initializes the object data for DeployModuleRt execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntDeployModuleRt(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for DeployModuleRt execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntDeployModuleRt(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}

/**
 * Creates and returns the Properties object needed to execute the Deploy Module
 * Runtime ant target
 *
 * @return Properties object
 **/
	private Properties generateDeployModuleRtProperties() throws Exception {
		final String INSTALLROOT = "installroot";	
		// Ant property names: installroot gets the absolute install path, maint is always "true".
		final String MAINT = "maint";	
		
		String installrootValue = getInstallDir().getAbsolutePath();
		// Boolean.TRUE.toString() gives "true".
		String maintValue 	= Boolean.TRUE.toString();

		Properties props = new Properties();
		props.put(INSTALLROOT, installrootValue);
		props.put(MAINT, maintValue);
		return props;
	}

/**
 * obtains a list of environment variables needed by Deploy Module Runtime Target
 * and formats them to pass them to the Ant target.
 *
 * @return a String array of the form 'key=value', this argument format required by Ant
 **/
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables(); 
	}

/**
 * Execute the Deploy Module Runtime ant target.
 **/
	public void executeDeployModuleRt() throws Exception {
		// Set only after Ant and the completion message both succeed. The finally block uses it to
		// show the failure message while the exception still propagates.
		boolean success = false;

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "129", null));

		try {
			// Always read from installModules.xml in the temp patch temp dir.
			String antBuildFile		= TempFolderManager.getTempPatchTempDir().getAbsolutePath()
										+ fileSeperator
										+ "installModules.xml";
			String antTarget		= "deploy_module_rt";
			Properties props		= generateDeployModuleRtProperties();
			String[] customEnvs		= getCustomEnvVariables();

			// Any failure here skips the completion message and leaves success false.
			executeAntTarget(new File(antBuildFile), antTarget, props, customEnvs);

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "130", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "131", null));
			}
		}
	}
}
