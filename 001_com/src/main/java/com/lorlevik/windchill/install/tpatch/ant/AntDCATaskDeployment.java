package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.DecideInstallAssemblies;
import com.lorlevik.windchill.install.tpatch.ListManager;
import com.lorlevik.windchill.install.tpatch.TempFolderManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class provides methods to execute the deploy_ptcarchives build target defined
 * in the installModules.xml file.
 **/

public class AntDCATaskDeployment extends AntExecute {
/**
 * Initializes the object data for DCA Deployment execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 **/
	public AntDCATaskDeployment(File installDir, File wtHome) {
		super( installDir, wtHome );	
	}

/**
 * Initializes the object data for DCA Deployment execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 **/
	public AntDCATaskDeployment(File installDir, File wtHome, boolean failOnError, boolean verbose) {
		super( installDir, wtHome, failOnError, verbose );
	}

/**
 * Initializes the object data for DCA Deployment execution
 *
 * @param installDir the install directory
 * @param wtHome the Windchill directory of the installation
 * @param failOnError enable/disable ant fail on error
 * @param verbose enable/disable verbose ant targets execution
 * @param target ant target
 **/
	public AntDCATaskDeployment(File installDir, File wtHome, boolean failOnError, boolean verbose, String target) {
		super( installDir, wtHome, failOnError, verbose, target );
	}

/**
 * Creates and returns the Properties object needed to execute the PtcArchives Deployment Ant target.
 *
 * @return Properties object
 **/
	private Properties generateDCATaskDeploymentProperties() throws Exception {
		// Ant property names: installroot gets the absolute install path, installer gets the temp
		// patch name.
		final String INSTALLROOT = "installroot";	
		final String INSTALLER  = "installer";
		
		Properties props = new Properties();
		
		// Create a new ptcArchive.list combining the lists of all modules installed by the TP
		backupAndCreatePtcArchiveList();		
		
		String installrootValue = getInstallDir().getAbsolutePath();
		// The bare temp patch name, not a path.
		String installerValue   = Utilities.getTempPatchName();

		props.put(INSTALLROOT, installrootValue);
		props.put(INSTALLER, installerValue);
		return props;
	}

/**
 * obtains a list of environment variables needed by PtcArchives Deployment ant target
 * and formats them to pass them to the Ant target.
 *
 * @return a String array of the form 'key=value', this argument format required by Ant
 **/
	private String[] getCustomEnvVariables() {
		AntExecutionCustomEnvironment env= new AntExecutionCustomEnvironment();
		return env.getCustomEnvVariables(); 
	}

/**
 * Execute the PtcArchives deployment Ant target.
 **/
	public void executeDCATaskDeployment() throws Exception {
		// Set only after the whole step succeeds. The finally block uses it to show the failure
		// message while the exception still propagates.
		boolean success = false;

		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "94", null));

		try {
			String antBuildFile		= TempFolderManager.getTempPatchTempDir().getAbsolutePath()
										+ fileSeperator
										+ "installModules.xml";
			String antTarget		= "deploy_ptcarchives";
			// Building these properties also writes the combined ptcArchive.list, so the file
			// exists before Ant runs.
			Properties props		= generateDCATaskDeploymentProperties();
			String[] customEnvs		= getCustomEnvVariables();

			executeAntTarget(new File(antBuildFile), antTarget, props, customEnvs);

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "95", null));

			success = true;
		} finally {
			if(!success) {
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "96", null));
			}
		}
	}

	
	/**
	 * Checks each module installed by the temp patch for a ptcArchive.list file in its
	 * _list dir under installer/tpatch/TPName and concatenates the existing ones into a
	 * combined list.
	 *    
	 * @return A handle to the combined file.
	 */
	protected File backupAndCreatePtcArchiveList() throws Exception {	

		final String MODULE_PTCARCHIVE_LIST = "ptcArchive.list"; 
	
		// For a temp patch named TP1 this is <installDir>/installer/tpatch/TP1.
		String tpDir 					 = getInstallDir().toString()+ fileSeperator + "installer" +fileSeperator + "tpatch" + fileSeperator +Utilities.getTempPatchName();
		// For example, <installDir>/installer/tpatch/TP1/TP1.ptcArchivelist.
		File oldListFile 				 = new File(tpDir + fileSeperator +Utilities.getTempPatchName() + ".ptcArchivelist");
		// For example, <installDir>/installer/TP1/ptcArchive.list. There is no tpatch folder in
		// this path.
		File newListFile				 = new File(getInstallDir().toString()+ fileSeperator+ "installer" +fileSeperator +Utilities.getTempPatchName() + fileSeperator + MODULE_PTCARCHIVE_LIST);
		
		DecideInstallAssemblies decideInstallModules = new DecideInstallAssemblies(getInstallDir());
		// Must run before getAssembliesInstalledByTempPatch reads the result.
		decideInstallModules.setupAssembliesInstalledByTempPatch();
		ArrayList installedModules = decideInstallModules.getAssembliesInstalledByTempPatch();
		ArrayList installedPtcArchiveList = new ArrayList();
		
		for (Object installedModule : installedModules) {
	
			// Module X gives tpDir/X_list/ptcArchive.list.
			File f = new File(tpDir + fileSeperator + (String) installedModule +"_list"+fileSeperator+ MODULE_PTCARCHIVE_LIST );
	
			// Modules without a list are skipped, so the array may be empty.
			if (f.exists()) {
				installedPtcArchiveList.add(f);
			}
		}
		ListManager list = new ListManager();
		File[] a = new File[installedPtcArchiveList.size()];
		installedPtcArchiveList.toArray(a);
	
		// The caller receives the handle returned here, not the one built above.
		newListFile = list.backupAndCreateConcatenatedList(a, oldListFile, newListFile);
		
		return newListFile;
		
	}
}
