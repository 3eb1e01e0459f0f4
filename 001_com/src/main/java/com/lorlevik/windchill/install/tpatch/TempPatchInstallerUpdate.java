/*
 * Command-line entry point for the patch jar: it parses the arguments once and then runs every
 * action whose flag is set, in a fixed order. The flags are not exclusive, so usage, description,
 * selective install, supplemental install, safe-area install, complete safe-area install and the
 * full temp patch install can all run in one invocation. Any exception from parsing or from an
 * action prints its stack trace and exits with status 1; otherwise the process exits with 0.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.safearea.SafeAreaPatchInstall;
import com.lorlevik.windchill.install.safearea.complete.SafeAreaCompletePatchInstall;
import com.lorlevik.windchill.install.supplemental.SupplementalPatchInstall;

public class TempPatchInstallerUpdate {
	private ParseInputArguments ParseInputArgumentsObj = null;

	/**
	 * Constructor for TempPatchInstallerUpdate.
	 */	
	public TempPatchInstallerUpdate(String[] args) throws Exception {
		// Parsing happens here, so bad arguments fail in main before any action runs.
		ParseInputArgumentsObj = new ParseInputArguments(args);
	} //TempPatchInstallerUpdate()

	public static void main(String[] inputargs) {
		try {	    
		    //perform all of the installer tasks
		    TempPatchInstallerUpdate TempPatchInstallerObj = new TempPatchInstallerUpdate(inputargs);
			TempPatchInstallerObj.decidePerformAction();
		}
		catch (Exception e) {
			e.printStackTrace();
			// Status 1 on any exception; without this the exit(0) below would report success.
			System.exit(1);
		}
		System.exit(0);
	} //main()
	
	public void decidePerformAction() throws Exception {
		// Printing usage does not end the run; later flags are still acted on.
		if (ParseInputArgumentsObj.getPrintUsage() == true){
			Usage UsageObj = new Usage();
			UsageObj.printUsage();
		} //if (ParseInputArgumentsObj.getPrintUsage() == true)
		
		if (ParseInputArgumentsObj.getPrintDescription() == true){
			Utilities.printDescription();
		} //if (ParseInputArgumentsObj.getPrintDescription() ==true)
		
		// Any one of these four flags triggers a single selective install, not one per flag.
		if (ParseInputArgumentsObj.getMakeJar() == true
				|| ParseInputArgumentsObj.getRecompileRbinfo() == true
				|| ParseInputArgumentsObj.getXconfManager() == true
				|| (ParseInputArgumentsObj.getJsfragsDeployment() == true) ){
			new TempPatchInstall(ParseInputArgumentsObj).executeSelectiveInstall();
		}
		
		if (ParseInputArgumentsObj.getSupplementalPatchInstall() == true) {
			new SupplementalPatchInstall(ParseInputArgumentsObj).executeSupplementalPatchInstall();
		}

		if (ParseInputArgumentsObj.getSafeAreaPatchInstall() == true) {
			new SafeAreaPatchInstall(ParseInputArgumentsObj).executeSafeAreaPatchInstall();
		}

		if (ParseInputArgumentsObj.getCompleteSafeAreaPatchInstall() == true) {
			new SafeAreaCompletePatchInstall(ParseInputArgumentsObj).executeSafeAreaCompletePatchInstall();
		}

		// Either flag leads to the same single call to the full temp patch flow.
		if (ParseInputArgumentsObj.getTempPatchInstall() == true
				|| ParseInputArgumentsObj.getForceTempPatchInstall() == true){
			new TempPatchInstall(ParseInputArgumentsObj).executeTempPatchInstall();
		}
		
	} //decidePerformAction()
}
