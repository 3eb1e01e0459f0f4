package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.DecideInstallAssemblies;
import com.lorlevik.windchill.install.tpatch.ListManager;
import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class provides methods to execute the deploy_codebase build target defined
 * in the installModules.xml file.
 **/

public class AntDeployCodebase extends AntExecute {
/**
 * Initializes the object data for Bundle Codebase execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntDeployCodebase(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}

/**
 * Initializes the object data for Bundle Codebase execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntDeployCodebase(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for Bundle Codebase execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntDeployCodebase(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}

/**
 * Creates and returns the Properties object needed to execute the codebase
 * deployment ant target. If no modules are listed the target is marked to be skipped.
 *
 * @return Properties object
 **/
	private Properties generateDeployCodebaseProperties() throws Exception {
		final String INSTALLROOT  = "installroot";
		// Always passed as "n/a".
		final String DISTDIR 	  = "distdir.exists";
		final String MODULES	  = "modules";
		final String SKIP	      = "deploy_codebase.skip";

		String installrootValue = getInstallDir().getAbsolutePath();
		String distdirValue 	= "n/a";
		// Building this list also rewrites the combined modulePackage.list file.
		String modulesValue 	= getListOfAssembliesSlashModules();
		String skipValue 		= "true";
		Properties props = new Properties();

		
		props.put(INSTALLROOT, installrootValue);
		props.put(DISTDIR, distdirValue);
		
		// With no modules, deploy_codebase.skip=true is set and no modules property is set.
		// Otherwise modules is set and no skip property is set.
		if (modulesValue.equals("")){
			props.put(SKIP, skipValue);
		}else{
			props.put(MODULES, modulesValue);
		}
		return props;
	}

/**
 * obtains a list of environment variables needed by codebase deployment ant target
 * and formats them to pass them to the Ant target.
 *
 * @return a String array of the form 'key=value', this argument format required by Ant
 **/
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables();
	}

/**
 * Execute the codebase deployment ant target.
 **/
	public void executeDeployCodebase() throws Exception {
		// Set only after the whole step succeeds. The finally block uses it to show the failure
		// message while the exception still propagates.
		boolean success = false;

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "126", null));

		try {
			String antBuildFile		= TempFolderManager.getTempPatchTempDir().getAbsolutePath()
										+ fileSeperator
										+ "installModules.xml";
			String antTarget		= "deploy_codebase";
			Properties props		= generateDeployCodebaseProperties();
			String[] customEnvs		= getCustomEnvVariables();

			executeAntTarget(new File(antBuildFile), antTarget, props, customEnvs);

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "127", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "128", null));
			}
		}
	}

	/**
	 * Creates a formated list of modules installed by the temp patch. This list will be passed to the Ant
	 * invocation. 
	 *    
	 * @return a list of the installed modules.
	 */
	protected String getListOfAssembliesSlashModules() throws Exception {
		// Starts from an empty string, so an empty result means no module lines were read.
		return updateAssembliesSlashModulesListBasedOnModulePackageList("");
	}
	
    /**
     * Updates the passed in list by appending each line of the combined modulePackage.list file,
     * each followed by ", ".
     * 
     * @param parameterList - A list that will be updated by adding the contents of the modulePackage.list file 
     * 		  to it.
     * @return the updated parameterList.
     */
	protected String updateAssembliesSlashModulesListBasedOnModulePackageList(String parameterList) throws Exception {
		
		File newList	=  backupAndCreateModulePackageList(); 	
		BufferedReader in = null;
		
		// With no combined list, the input is returned unchanged.
		if (newList == null ) {
			return parameterList;
		}
		
		try {
			in = new BufferedReader(new FileReader(newList));

			String str;
			// Every line is appended with a trailing ", ", including blank lines. Lines "a" and
			// "b" give "a, b, ".
			while ((str = in.readLine()) != null) {			    	
	        	parameterList = parameterList + str + ", "; 
	    
			}
		} finally {
			// Closed even when reading throws.
			if(in != null) { in.close(); } 
		}		
		
		return parameterList;
	} 
	
	/**
	 * Checks each module installed by the temp patch for a modulePackage.list file in its
	 * _list dir under installer/tpatch/TPName and concatenates the existing ones into a
	 * combined list.
	 *    
	 * @return A handle to the combined file.
	 */
	protected File backupAndCreateModulePackageList() throws Exception {	

		final String MODULE_PACKAGE_LIST = "modulePackage.list";

	
		String tpDir 					 = getInstallDir().toString()+ fileSeperator + "installer" +fileSeperator + "tpatch" + fileSeperator +Utilities.getTempPatchName();
		// For a temp patch named TP1 this is tpDir/TP1-modulePackage.list.
		File oldListFile 				 = new File(tpDir + fileSeperator +Utilities.getTempPatchName() + "-"+MODULE_PACKAGE_LIST);
		// For example, <installDir>/installer/TP1/modulePackage.list. There is no tpatch folder in
		// this path.
		File newListFile				 = new File(getInstallDir().toString()+ fileSeperator+ "installer" +fileSeperator +Utilities.getTempPatchName() + fileSeperator + MODULE_PACKAGE_LIST);
		
		DecideInstallAssemblies decideInstallModules = new DecideInstallAssemblies(getInstallDir());
		// Must run before getAssembliesInstalledByTempPatch reads the result.
		decideInstallModules.setupAssembliesInstalledByTempPatch();
		ArrayList installedModules = decideInstallModules.getAssembliesInstalledByTempPatch();
		ArrayList installedPackageList = new ArrayList();
		
		for (Object installedModule : installedModules) {
	
			File f = new File(tpDir + fileSeperator + (String) installedModule +"_list"+fileSeperator+ MODULE_PACKAGE_LIST );
	
			// Modules without a list are skipped, so the array may be empty.
			if (f.exists()) {
				installedPackageList.add(f);
			}
		}
		ListManager list = new ListManager();
		File[] a = new File[installedPackageList.size()];
		installedPackageList.toArray(a);
	
		// The caller receives the handle returned here, not the one built above.
		newListFile = list.backupAndCreateConcatenatedList(a, oldListFile, newListFile);
		
		return newListFile;
		
	}
	
}
