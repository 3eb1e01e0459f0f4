/*
 * Copies user.build.properties from the install directory into the temp-patch temp dir through
 * ExtractionUtilities, and only when the option that requests it is set. Progress and results are
 * shown as localized messages. A missing source file or temp dir throws, while an extraction that
 * only returns false is reported and lets the install continue.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.structconf.util.LocaleUtilities;

import java.io.File;
import java.io.FileInputStream;

public class UserBuildPropertiesFile {
	private ParseInputArguments ParseInputArgumentsObj = null;

	protected ParseInputArguments getParseInputArgumentsObj() {
		return ParseInputArgumentsObj;
	} //getParseInputArgumentsObj()
	
	public UserBuildPropertiesFile(ParseInputArguments ParseInputArgumentsObjIn) {
	    ParseInputArgumentsObj = ParseInputArgumentsObjIn;
	} //UserBuildPropertiesFile()
	
	protected void execute() throws Exception {
		// When the option is off, nothing is read or checked.
		if (ParseInputArgumentsObj.getUseBuildPropertiesFile() == true) {
			copyUserBuildPropertiesFile();
		}
	}

	 /**
	 * copy the user.build.properties file to the temp-patch/temp dir
	 */
    protected void copyUserBuildPropertiesFile() throws Exception {
    	Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "152",null));
		//copy the user.build.properties file to the temp-patch/temp dir
	    String entryName = "user.build.properties";
	    // Stays false unless extractToTempDir reports success.
	    boolean extractSuccess = false;
	    ExtractionUtilities ExtractionUtilitiesObj = new ExtractionUtilities(ParseInputArgumentsObj);
		File src = new File(ParseInputArgumentsObj.getInstallDir(),entryName);
		
		// Both the source file and the temp dir must exist; otherwise the throw below aborts the
		// calling install flow.
		if (src.exists() == true && TempFolderManager.getTempPatchTempDir().exists() == true) {
			extractSuccess = ExtractionUtilitiesObj.extractToTempDir(new FileInputStream(src), entryName);
			if (extractSuccess == true) {
				Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "153",null));
			}
			else {
				// A false result is only reported, so the install continues without the copied
				// file.
				Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "154",null));
			}
		}
		else {
			throw new Exception(LocaleUtilities.localize(tpatchResource.class, "155",null));
		}
    } //copyUserBuildPropertiesFile()
    
}
