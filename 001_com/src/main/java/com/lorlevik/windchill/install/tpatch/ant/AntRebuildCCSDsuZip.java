/*
 * Builds an includes list from the file lists of the assemblies that the current temp patch
 * installed, then runs the "create" target of the create_ccsdsu.xml Ant script with that list. The
 * no-argument entry point first writes the includes file under installer/tpatch/<patch> and then
 * hands it to the one-argument entry point. That entry point picks the script location from the
 * installed version and passes the includes path plus a maintenance flag as Ant properties. Start,
 * success and failure are reported through localized resource messages, and the script run itself
 * goes through the inherited executeAntTarget.
 */
package com.lorlevik.windchill.install.tpatch.ant;

import com.lorlevik.windchill.install.tpatch.DecideInstallAssemblies;
import com.lorlevik.windchill.install.tpatch.ListConcatenators;
import com.lorlevik.windchill.install.tpatch.ListManager;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;
import com.lorlevik.windchill.install.version.InstalledVersionUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

public class AntRebuildCCSDsuZip extends AntExecute {   
	
	public AntRebuildCCSDsuZip(File fInstallDir , File fTempDir) {
		super(fInstallDir, fTempDir);
	}
	
	public AntRebuildCCSDsuZip(File fInstallDir , File fTempDir, boolean skipSystemAnt, boolean isFileListMaint) {
		super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint);
	}
	
	public AntRebuildCCSDsuZip(File fInstallDir, File fTempDir, boolean skipSystemAnt, boolean isFileListMaint, String antBatFilePath) {
		super(fInstallDir, fTempDir, skipSystemAnt, isFileListMaint, antBatFilePath);
	}
	
	/**
	 * Ant receives install.files.maint=true and ccsdsubom_include set to the canonical path of the
	 * given file; getCanonicalPath can throw IOException, which reaches the caller before any Ant
	 * run.
	 */
	protected Properties generateRebuildCCSJarsProperties(File ccsIncludesFile)
			throws IOException {
		String composedProperty1Key = "install.files.maint";
		String composedProperty1Value = "true";

		String composedProperty2Key = "ccsdsubom_include";
		String composedProperty2Value = ccsIncludesFile.getCanonicalPath();

		Properties antProperties = new Properties();

		antProperties.put(composedProperty1Key, composedProperty1Value);

		antProperties.put(composedProperty2Key, composedProperty2Value);

		return antProperties;
	}
    
    private String[] getCustomEnvVariables()
    {
      AntExecutionCustomEnvironment antcustomEnvironemnt =    new AntExecutionCustomEnvironment();
      return    antcustomEnvironemnt.getCustomEnvVariables();
    }
	
	/**
	 * The finally block prints the failure message whenever the flag was not set, that is when
	 * path setup, property building or the Ant run threw, and the exception still propagates.
	 */
	public void executeRebuildCCSJars(File ccsIncludesFile) throws Exception	{
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "63", null));
		
		boolean succeedSetupCCSTarget = false;
		try {
			String composedXmlFileName = setupCreateCcsDsuXML();
            
			File xmlFile = new File(composedXmlFileName);
            
			executeAntTarget(xmlFile, "create", generateRebuildCCSJarsProperties(ccsIncludesFile), getCustomEnvVariables());
			
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "64", null));
			
			succeedSetupCCSTarget = true;
		} finally {
			if(!succeedSetupCCSTarget)
				Utilities.displayResourceErrString(LocaleUtilities.localize(tpatchResource.class, "65", null));
		}
	}
	
	/**
	 * The includes file is built before the one-argument overload prints its start message, so a
	 * failure while building it propagates without the localized failure message.
	 */
	public void executeRebuildCCSJars() throws Exception {
		executeRebuildCCSJars(createCCSIncludesFile());
	}
	
	/**
	 * Only the path is returned and its existence is not checked. With install dir D, a 9.0
	 * installation gives D/codebase/CCSTools/bin/create_ccsdsu.xml and any other gives
	 * D/bin/CCSTools/create_ccsdsu.xml.
	 */
	private String setupCreateCcsDsuXML() throws Exception {
        String xml_file_parh = null;
        if (InstalledVersionUtility.is90Installation(getInstallDir()))
        	xml_file_parh = getInstallDir().toString()+fileSeperator+"codebase"+fileSeperator+"CCSTools"+fileSeperator+"bin"+fileSeperator+"create_ccsdsu.xml";
        else
            xml_file_parh = getInstallDir().toString()+fileSeperator+"bin"+fileSeperator+"CCSTools"+fileSeperator+"create_ccsdsu.xml";
        return xml_file_parh;
	}
	
	private File createCCSIncludesFile() throws Exception {
		String fileSeperator = File.separator;
		String includesFileNameExtension = ".includes";
		String rebuildCCSJarsIncludesPath = getInstallDir().toString()+fileSeperator+"installer"+fileSeperator+"tpatch"+fileSeperator+Utilities.getTempPatchName();
		// With temp patch name P, the final file is installer/tpatch/P/P.includes, the
		// intermediate is P.includesbak (no dot before bak) in the same folder, and the copy goes
		// to installer/P/P_CCSDsu.includes.
		File ccsIncludesFile = new File(rebuildCCSJarsIncludesPath +fileSeperator+Utilities.getTempPatchName()+includesFileNameExtension);
		File ccsIncludesBakFile = new File(rebuildCCSJarsIncludesPath +fileSeperator+Utilities.getTempPatchName()+includesFileNameExtension+"bak");
		File ccsIncludesListFile = new File(getInstallDir().toString()+fileSeperator+"installer"+fileSeperator+Utilities.getTempPatchName()+fileSeperator+Utilities.getTempPatchName()+ "_CCSDsu"+ includesFileNameExtension);
		
		DecideInstallAssemblies assembliesManager = new DecideInstallAssemblies(getInstallDir());
		assembliesManager.setupAssembliesInstalledByTempPatch();
		ArrayList<String> assemblyNameList = assembliesManager.getAssembliesInstalledByTempPatch();
		ArrayList<File> fileListToConcatenate = new ArrayList<File>();
		// Assemblies with no <assembly>_filelist.txt in the tpatch folder are skipped silently, so
		// the array passed on may be empty.
		for (String assemblyName : assemblyNameList) {
			File fileList = new File(rebuildCCSJarsIncludesPath + fileSeperator + assemblyName + "_filelist.txt");
			if (fileList.exists()) {
				fileListToConcatenate.add(fileList);
			}
		}
		
		// concatenate file lists into includes bak file
        ListConcatenators listConcatenator = new ListConcatenators();
        listConcatenator.setExcludeEntries (new String [] {"/", ".list"});
        File[] arrayListToConcatenate = new File[fileListToConcatenate.size()];
        fileListToConcatenate.toArray(arrayListToConcatenate);
        listConcatenator.concatenate(arrayListToConcatenate, ccsIncludesBakFile);
        // Order matters: concatenate writes the bak file, removeDiff is then given that bak file
        // and the includes file, and only afterwards is the includes file passed to
        // createConcatenatedListBackup.
        new CcsIncludesCleanup().removeDiff(ccsIncludesBakFile, ccsIncludesFile);
        new ListManager().createConcatenatedListBackup(ccsIncludesFile, ccsIncludesListFile);
        
        return ccsIncludesFile;
	}
}
