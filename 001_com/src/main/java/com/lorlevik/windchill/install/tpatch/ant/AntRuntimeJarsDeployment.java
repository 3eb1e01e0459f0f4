/*
 * Runs the deploy_rt_jars target of installModules.xml in the temp patch's temporary folder,
 * passing a comma-separated "modules" list built from two sources. The first source is every
 * assembly the temp patch installed, each paired with a fixed placeholder module name. The second
 * is every line of a consolidated modulePackage.list assembled from the per-assembly lists. When
 * both give nothing, modules is left out and deploy_rt_jars.skip is set instead. Progress and
 * failure are reported with localized messages, and the Ant run goes through the inherited
 * executeAntTarget.
 */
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

public class AntRuntimeJarsDeployment extends AntExecute {   
	
    public AntRuntimeJarsDeployment(File fInstallDir, File fTempDir) {
        super(fInstallDir, fTempDir);
    }
    
    public AntRuntimeJarsDeployment(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint) {
        super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint);
    }
    
    public AntRuntimeJarsDeployment(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint, String antBatFilePath) {
        super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint, antBatFilePath);
    }
    
	/**
	 * installroot, rt=true and distdir.exists=n/a are always set, followed by exactly one of
	 * modules or deploy_rt_jars.skip, chosen by whether the built list is the empty string.
	 */
	private Properties generateRuntimeJarsDeploymentProperties() throws Exception	{
		String property1Key = "installroot";
		String property1Value = getInstallDir().getAbsolutePath();
		
		String property2Key = "rt";
		String property2Value = "true";
		
		String property3Key = "distdir.exists";
		String property3Value = "n/a";
		
		String property4Key = "modules";
		String property4Value = getListOfAssembliesSlashModules();
		
		String property5Key = "deploy_rt_jars.skip";
		String property5Value = "true";
		
		Properties antProperties = new Properties();
		
		antProperties.put(property1Key, property1Value);
		
		antProperties.put(property2Key, property2Value);

		antProperties.put(property3Key, property3Value);
		
		if (property4Value.equals(""))
			antProperties.put(property5Key, property5Value);
		else
			antProperties.put(property4Key, property4Value);
		
		return antProperties;
	}
    
    private String[] getCustomEnvVariables()
    {
      AntExecutionCustomEnvironment antcustomEnvironemnt = new AntExecutionCustomEnvironment();
      return antcustomEnvironemnt.getCustomEnvVariables();
    }
	
	/**
	 * Properties are built inside the try block, so list-file errors as well as Ant failures print
	 * the failure message from finally before the exception propagates.
	 */
	public void executeRuntimeJarsDeployment() throws Exception {
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "83", null));
		
		boolean succeedCompileSource = false;
		try {
			String antXmlPath = TempFolderManager.getTempPatchTempDir().getAbsolutePath()+fileSeperator+"installModules.xml";			
			File antXml = new File (antXmlPath);
			
			executeAntTarget(antXml, "deploy_rt_jars", generateRuntimeJarsDeploymentProperties(), getCustomEnvVariables());
			
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "84", null));
			
			succeedCompileSource = true;
		} finally {
			if(!succeedCompileSource)
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "85", null));
		}
	}
    
    /**
     * Assembly entries come first and package list lines after them, each followed by ", ", so a
     * non-empty result keeps a trailing separator. Example: assemblies A and B plus a list line
     * X/Y yield "A/moduleNameNotAvailable, B/moduleNameNotAvailable, X/Y, ".
     */
    protected String getListOfAssembliesSlashModules() throws Exception {
		String assembliesSlashModules = "";

		assembliesSlashModules = updateAssembliesSlashModulesListBasedOnAssembliesInstalledByTempPatch(assembliesSlashModules);
		
		assembliesSlashModules = updateAssembliesSlashModulesListBasedOnModulePackageList(assembliesSlashModules);
		
		return assembliesSlashModules;
	}

	protected String updateAssembliesSlashModulesListBasedOnAssembliesInstalledByTempPatch(String assembliesSlashModules) throws Exception {
		// no mapping from assembly to module name is available, so a
		// placeholder module name is used.
		String moduleName = "moduleNameNotAvailable";
		
		DecideInstallAssemblies assembliesManager = new DecideInstallAssemblies(getInstallDir());
		assembliesManager.setupAssembliesInstalledByTempPatch();
		ArrayList<String> assemblyNameList = assembliesManager.getAssembliesInstalledByTempPatch();
		for (String assemblyName : assemblyNameList) {
			assembliesSlashModules += assemblyName + "/" + moduleName + ", ";
		}		
		
		return assembliesSlashModules;
	}

	/**
	 * A null list file leaves the input unchanged. Otherwise each line is appended as read, so a
	 * blank line adds a bare ", " and duplicate lines are kept. The reader is closed in finally
	 * even when reading fails.
	 */
	protected String updateAssembliesSlashModulesListBasedOnModulePackageList(String assembliesSlashModules) throws Exception {
		File modulePackageListFile = backupAndCreateModulePackageList();
		
		BufferedReader br = null;

		if (modulePackageListFile != null)
		{
			try {
				br = new BufferedReader(new FileReader(modulePackageListFile));
				String line;
				
				while ((line = br.readLine()) != null) {
					assembliesSlashModules += line + ", ";
				}		
				
			} finally {
				if (br != null) {
					br.close();
				}
			}
		}
		
		return assembliesSlashModules;
	}

	/**
	 * With temp patch name P and install dir D, existing
	 * D/installer/tpatch/P/<assembly>_list/modulePackage.list files are consolidated into
	 * D/installer/tpatch/P/P-modulePackage.list, with a backup at
	 * D/installer/P/modulePackage.list. ListManager's returned file is handed back as is, and the
	 * caller checks it for null.
	 */
	protected File backupAndCreateModulePackageList() throws Exception {
		String listFileName = "modulePackage.list";
		
		String tempPatchTempDirPath = getInstallDir().toString() + fileSeperator + "installer" + fileSeperator + "tpatch"+fileSeperator + Utilities.getTempPatchName();
		
		// array of care list path under tempPatchTempDirPath
		ArrayList<File> dirWithListFileNameUnderTempPatchDir = new ArrayList<File>();
		
		File tempPatchListFile = new File(tempPatchTempDirPath + fileSeperator +Utilities.getTempPatchName()+"-"+ listFileName);
		File tempPatchListFileBackup = new File(getInstallDir().toString()+fileSeperator+"installer"+fileSeperator+Utilities.getTempPatchName()+fileSeperator+ listFileName);
		
		DecideInstallAssemblies assembliesManager = new DecideInstallAssemblies(getInstallDir());
		assembliesManager.setupAssembliesInstalledByTempPatch();
		ArrayList<String> assemblyNameList = assembliesManager.getAssembliesInstalledByTempPatch();
		for (String assemblyName : assemblyNameList) {
			File dirWithListFileName = new File(tempPatchTempDirPath+fileSeperator+assemblyName + "_list"+fileSeperator+listFileName);
			// Assemblies without this list file are skipped, so the array handed to ListManager
			// may be empty.
			if (dirWithListFileName.exists()) {
				dirWithListFileNameUnderTempPatchDir.add(dirWithListFileName);
			}
		}
		
		ListManager listManager = new ListManager();
		
		// build a consolidated lists from the list of care list path under tempPatchTempDirPath
		File [] arrayList = new File[dirWithListFileNameUnderTempPatchDir.size()];
		dirWithListFileNameUnderTempPatchDir.toArray(arrayList);
		File fileToWrite = listManager.backupAndCreateConcatenatedList(arrayList, tempPatchListFile, tempPatchListFileBackup);
		
		return fileToWrite;
	}    
}
