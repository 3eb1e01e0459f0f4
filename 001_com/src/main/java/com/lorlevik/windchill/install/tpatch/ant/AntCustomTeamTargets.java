package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.Properties;

/**
 * This class provides methods to execute the matching build target defined
 * in the customTeamTpatchTargets.xml file of the temp patch.
 **/

public class AntCustomTeamTargets extends AntExecute {
	
/**
 * Initializes the object data for custom team targets execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntCustomTeamTargets(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}
	
/**
 * Initializes the object data for custom team targets execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntCustomTeamTargets(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for custom team targets execution
 *
 * @param installDir the install directory
 * @param wtHome the windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntCustomTeamTargets(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}
	
/**
 * Creates and returns the Properties object needed to execute the custom team targets
 *
 * @return Properties object
 */
	private Properties generateCustomTeamTargetsProperties() throws Exception {
		final String INSTALLROOT = "installroot";	
		
		String installrootValue = getInstallDir().getAbsolutePath();

		Properties props = new Properties();
		props.put(INSTALLROOT, installrootValue);
		return props;
	}
	/**
	 * obtains a list of environment variables needed by the custom team targets 
	 * and formats them to pass them to the Ant target.
	 *
	 * @return a String array of the form 'key=value', this argument format required by Ant
	 */
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables(); 
	}

	/**
	 * Executes the custom team target that matches the given operation, if the
	 * custom targets build file exists.
	 *
	 * @param operation the life cycle operation, compared case-insensitively
	 **/
	public void executeCustomTeamTargetsProperties(String operation) throws Exception {
		// Set only after the whole step succeeds. The finally block uses it to show the failure
		// message while the exception still propagates.
		boolean success = false;

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "107", null));

		try {
			// This build file is read from the installed patch folder, installer/tpatch/<temp
			// patch name>, not from the temp dir.
			String customTeamTargets = getInstallDir().toString()
										+ fileSeperator
										+ "installer"
										+ fileSeperator
										+ "tpatch"
										+ fileSeperator
										+ Utilities.getTempPatchName()
										+ fileSeperator
										+ "customTeamTpatchTargets.xml";
			File buildFile			= new File(customTeamTargets);
			// An operation that matches none of the names below keeps this placeholder. It is
			// still passed to Ant if the build file exists.
			String antTarget 		= "invalidCustomTargetCall";
			// operation must not be null. Matching ignores case, so "PREEXTRACTVALIDATION" selects
			// preExtractValidation.
			if(operation.toLowerCase().equals("postextractpredeployment")) {
				antTarget = "postExtractPreDeployment";
			} else if(operation.toLowerCase().equals("postextractpostdeployment")) {
				antTarget = "postExtractPostDeployment";
			} else if(operation.toLowerCase().equals("preextractvalidation")) {
				antTarget = "preExtractValidation";
			}
			Properties props		= generateCustomTeamTargetsProperties();
			String[] customEnvs		= getCustomEnvVariables();
			// A missing build file is not an error. A note is printed, and the completion message
			// is still shown.
			if(buildFile.exists()){
				executeAntTarget(buildFile, antTarget, props, customEnvs);
			}else{
				System.out.println("File "+buildFile.getAbsolutePath()+" does not exist. No cutom targets will be executed.");
			}
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "108", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "109", null));
			}
		}
	}

}
