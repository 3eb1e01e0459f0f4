/*
 * Sets up the installer's shared Log, keyed by the patch name from Install.properties and by the
 * install directory, and prints start and finish banners to the console. setupLogging fetches the
 * name and hands it to initiateTempPatchLog, which fills a PropertiesVariableStore and passes it
 * to Log. The start banner reads the patch name, the description and the jar manifest's
 * implementation version before it prints anything.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.StringUtilities;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.PropertiesVariableStore;

import java.io.File;
import java.io.IOException;

public class TempPatchLog {	
	private ParseInputArguments ParseInputArgumentsObj = null;
	/**
	 * constructor
	 */
	public TempPatchLog(ParseInputArguments ParseInputArgumentsObjIn) {
	    // Only the install directory is read from these arguments, inside setupLogging.
	    ParseInputArgumentsObj = ParseInputArgumentsObjIn;
	} //TempPatchLog()
	
	/**
	 * Setup logging for the temp patch in the install directory.
	 */
	public void setupLogging() throws IOException {
		// Throws IOException when Install.properties or its tp.name key is missing, so no logger
		// is set up.
		String TempPatchName = Utilities.getTempPatchName();		
		initiateTempPatchLog(TempPatchName, ParseInputArgumentsObj.getInstallDir());
	} //setupLogging()
	
/**
 * Initializes the Logger that is to be used for logging information.
 */
public void initiateTempPatchLog(String productName, File installDir) throws IOException {
	// Create the PropertiesVariableStore to use
	PropertiesVariableStore properties = new PropertiesVariableStore();
	// These placeholder variables and the log prefix are what Log.init receives to resolve its
	// settings.
	properties.setVariable("$USER_INSTALL_DIR$", installDir.toString());
	properties.setVariable("$PRODUCT_NAME$", productName);
	// Set the ifw.log.prefix
	properties.setVariable("WC.ifw.log.prefix", productName);
	// Init the Logger using the properties
	Log.init(properties);
	// Called with the same store after Log.init, once the logger exists.
	Log.allowCommitToLoadPoint(properties);
	Log.logNonLocalizedDebugMessage("");
	} //initiateTempPatchLog()
	
	public void displayStart() throws IOException {
		try {
			String tempPatchName = StringUtilities.wrap(Utilities.getTempPatchName()); 
			String tempPatchDescription = StringUtilities.wrap(Utilities.getTempPatchDescription());
			// getImplementationVersion returns null when the manifest has no such entry, and the
			// banner then shows "null".
			String installerVersion = TempPatchLog.class.getPackage().getImplementationVersion();
				
			//Display to screen that there is a start	
			System.out.println("\n\n");
			System.out.println("=============================================================================");
			System.out.println("============================START PATCH INSTALLATION=========================");
			System.out.println("=============================================================================");
			System.out.println("\n\n\t\t Patch Name   \t\t:  " + tempPatchName);
			System.out.println("\t\t Description       \t\t:  " + tempPatchDescription);	
			System.out.println("\t\t Installer Version  \t:  " + installerVersion);
			System.out.println("\n\n==============================================================================");		
			System.out.println("==============================================================================");			
			System.out.println("==============================================================================");					
		} catch (IOException e) {
			e.printStackTrace();
			} //catch 
	} //displayStart()
	
	/**
	 * Prints a fixed banner only, with no lookups that could fail.
	 */
	public void displayEnd() {
			//Display to screen that there is no error	
		System.out.println("=============================================================================");
		System.out.println("============================FINISHED PATCH INSTALLATION======================");
		System.out.println("==============================================================================");		
		
	} //displayEnd()
}
