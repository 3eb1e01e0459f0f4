/*
 * Registers modules for the assemblies of the current temp patch by running the register_module
 * target of installModules.xml in the temp patch's temporary folder. Building the Ant properties
 * has a side effect: it first consolidates each assembly's moduleRegister.list into one list file
 * and backs that file up. The path of that list becomes both register_module_file and
 * modules_file. When the consolidated list is empty, the properties also tell the script to skip
 * registration. Start, success and failure are reported with localized messages.
 */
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

public class AntRegisterModule extends AntExecute {

	public AntRegisterModule(File fInstallDir, File fTempDir) {
		super(fInstallDir, fTempDir);
	}

	public AntRegisterModule(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint) {
		super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint);
	}

	public AntRegisterModule(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint, String antBatFilePath) {
		super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint, antBatFilePath);
	}
	
	/**
	 * List files are written every time properties are generated. Because this runs inside
	 * executeRegisterModule's try block, a failure here also shows the failure message.
	 */
	private Properties generateRegisterModuleProperties() throws Exception {
		String composedProperty1Key = "installroot";
		String composedProperty1Value = getInstallDir().getAbsolutePath();
		String property1Key = "rt";
		String property1Value = "true";
		String property2Key = "distdir.exists";
		String property2Value = "n/a";
		String property3Key = "register_module_file";
		String property3Value = backupAndCreateModuleRegisterList ().toString ();
		String property4Key = "modules_file";
		String property4Value = property3Value;

		Properties antProperties = new Properties();

		antProperties.put(composedProperty1Key, composedProperty1Value);

		antProperties.put(property1Key, property1Value);
		antProperties.put(property2Key, property2Value);
		antProperties.put(property3Key, property3Value);

		antProperties.put(property4Key, property4Value);

		// if there is no module to register, set skip property to true
		if (new File(property3Value).length() == 0) {
			antProperties.put("modules", property2Value);
			antProperties.put("register_module.skip", "true");
		}

		return antProperties;
	}
    
    private String[] getCustomEnvVariables()
    {
      AntExecutionCustomEnvironment antcustomEnvironemnt =    new AntExecutionCustomEnvironment();
      return    antcustomEnvironemnt.getCustomEnvVariables();
    }

	public void executeRegisterModule() throws Exception {    
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "91", null));

		boolean succeedRegisterModule = false;
		try {
			String antXmlPath = TempFolderManager.getTempPatchTempDir().getAbsolutePath() + fileSeperator + "installModules.xml";
			File antXml = new File(antXmlPath);

			executeAntTarget(antXml, "register_module", generateRegisterModuleProperties(), getCustomEnvVariables());

			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "92", null));

			succeedRegisterModule = true;
		} finally {
			// Reached also when property generation threw; the exception is rethrown after the
			// message.
			if (succeedRegisterModule == false)
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "93", null));
		}
	}

	/**
	 * With temp patch name P and install dir D, each installed assembly contributes
	 * D/installer/tpatch/P/<assembly>_list/moduleRegister.list if that file exists. ListManager
	 * receives D/installer/tpatch/P/P-moduleRegister.list as the consolidated target and
	 * D/installer/P/moduleRegister.list as the backup, and its returned file is passed back
	 * unchanged.
	 */
	protected File backupAndCreateModuleRegisterList () throws Exception {
		String listFileName = "moduleRegister.list";
		String tempPatchTempDirPath = getInstallDir().toString() + fileSeperator + "installer" + fileSeperator + "tpatch"+fileSeperator + Utilities.getTempPatchName();
		// array of care list path under tempPatchTempDirPath
		ArrayList<File> dirWithListFileNameUnderTempPatchDir = new ArrayList<File>();
		File tempPatchListFile = new File(tempPatchTempDirPath + fileSeperator +Utilities.getTempPatchName()+"-"+ listFileName);
		File tempPatchListFileBackup = new File(getInstallDir().toString()+fileSeperator+"installer"+fileSeperator+Utilities.getTempPatchName()+fileSeperator+ listFileName);
		DecideInstallAssemblies assembliesManager = new DecideInstallAssemblies(getInstallDir());
		assembliesManager.setupAssembliesInstalledByTempPatch();
		ArrayList<String> assemblyNameList = assembliesManager.getAssembliesInstalledByTempPatch();
		for (String assemblyName : assemblyNameList) {
			File dirWithListFileName = new File(tempPatchTempDirPath + fileSeperator + assemblyName + "_list" + fileSeperator + listFileName);
			// Assemblies without this list file are skipped, so ListManager may receive an empty
			// array.
			if (dirWithListFileName.exists()) {
				dirWithListFileNameUnderTempPatchDir.add(dirWithListFileName);
			}
		}
		ListManager listManager = new ListManager();

		// build a consolidated lists from the list of care list path under
		// tempPatchTempDirPath
		File[] arrayList = new File[dirWithListFileNameUnderTempPatchDir.size()];
		dirWithListFileNameUnderTempPatchDir.toArray(arrayList);
		File fileToWrite = listManager.backupAndCreateConcatenatedList(arrayList, tempPatchListFile, tempPatchListFileBackup);

		return fileToWrite;
	}
}
