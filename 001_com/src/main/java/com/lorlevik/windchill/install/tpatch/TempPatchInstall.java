/*
 * Runs the patch installer's two install flows by calling a fixed sequence of steps, each of which
 * builds a fresh helper object from the same parsed arguments and makes one call on it. The parsed
 * arguments are the only field the class holds, so steps share nothing through this class beyond
 * those arguments and whatever the helpers leave on disk or in their own state. Logging is set up
 * before the go/no-go decision, and a false decision ends the flow with nothing else run. An
 * exception from any step propagates to the caller and stops the sequence there, skipping the
 * remaining steps, including the closing cleanUp.
 */
package com.lorlevik.windchill.install.tpatch;

import com.lorlevik.windchill.install.tpatch.ant.AntRebuildCCSDsuZip;
import com.lorlevik.windchill.install.tpatch.ant.AntTargetsController;

import java.io.IOException;

public class TempPatchInstall {
	/**
	 * Set once by the constructor and passed unchanged to every helper built below.
	 */
	private ParseInputArguments ParseInputArgumentsObj = null;

	protected ParseInputArguments getParseInputArgumentsObj() {
		return ParseInputArgumentsObj;
	} //getParseInputArgumentsObj()

	/**
	 * Constructor for TempPatchInstall.
	 */
	public TempPatchInstall(ParseInputArguments ParseInputArgumentsObjIn) {		
	    ParseInputArgumentsObj = ParseInputArgumentsObjIn;
	} //TempPatchInstall()
	
	/*
	 * Execute TempPatchInstall
	 */ 
	public void executeTempPatchInstall() throws Exception {
		// Reads the patch name from Install.properties, so a missing file or tp.name key throws
		// here, before any decision is made.
		this.setupLogging();
		// When DecideInstall answers false, the method returns with only the logging setup done.
		if (doTempPatchInstall() == true){
			this.displayStart();
			// cleanUp is called at both ends; because an exception skips the closing call, this
			// opening call is what the next run starts with.
			this.cleanUp();
			// The snapshot is taken before any extraction or Ant step can change the installation.
			this.captureRegistrySnapshot();
			this.extractExecutableScripts();
			// Does nothing unless user.build.properties use was requested, and then throws if the
			// temp-patch temp dir does not exist by this point.
			this.copyUserBuildPropertiesFile();
			this.executeBootstrapAndExtract();
			this.removeObsoleteJarDarTardiffs();
			// Runs after the obsolete jar, dar and tardiff cleanup, so the Ant targets work on the
			// pruned tree.
			this.executeAntTargets();
			// Registration is reached only when every earlier step returned normally, so a failed
			// Ant run leaves the patch unregistered.
			this.registerTempPatch();
			// The rebuild runs after registration and before the final cleanup.
			this.executeRebuildCCSDsuZip();
			this.cleanUp();	
			this.displayEnd();
			}
		} //executeTempPatchInstall()
	
	/*
	 * Execute SelectiveInstall
	 */ 
	public void executeSelectiveInstall() throws Exception {
		this.setupLogging();
		// The selective flow shares the preparation steps but skips bootstrap and extract,
		// obsolete-file removal, registration and the rebuild.
		if (doSelectiveInstall() == true){
			this.displayStart();
			this.cleanUp();
			this.captureRegistrySnapshot();
			this.extractExecutableScripts();
			this.copyUserBuildPropertiesFile();			
			// Runs only the selective Ant targets chosen by the makeJar, recompileRbinfo,
			// xconfManager or jsfrags flags.
			this.executeSelectiveAntTargets();
			this.cleanUp();	
			this.displayEnd();
		}
	} //executeSelectiveInstall()	
		
	private boolean doTempPatchInstall() throws Exception {
		// A new DecideInstall is built on each call, so no decision is cached between the two
		// flows.
		DecideInstall DecideInstallObj = new DecideInstall(ParseInputArgumentsObj);
		return(DecideInstallObj.decideTempPatchInstall());
	} //doTempPatchInstall()
	
	private boolean doSelectiveInstall() throws Exception {
		DecideInstall DecideInstallObj = new DecideInstall(ParseInputArgumentsObj);
		return(DecideInstallObj.decideSeletiveInstall());
	} //doSelectiveInstall()
	
	protected void setupLogging() throws IOException {
		TempPatchLog TempPatchLogObj = new TempPatchLog(ParseInputArgumentsObj);
		TempPatchLogObj.setupLogging();
	} //setupLogging()
	
	protected void captureRegistrySnapshot() throws Exception {
		RegistryManager RegManagerObj = new RegistryManager(ParseInputArgumentsObj);
		RegManagerObj.captureRegistrySnapshot();
	} //captureRegistrySnapshot()
	
	protected void extractExecutableScripts() throws Exception {
		BootstrapAndExtractController BootstrapAndExtractControllerobj = new BootstrapAndExtractController(ParseInputArgumentsObj);
		BootstrapAndExtractControllerobj.extractExecutableScripts();		
	} //extractExecutableScripts()
	
	protected void copyUserBuildPropertiesFile() throws Exception {
		new UserBuildPropertiesFile(ParseInputArgumentsObj).execute();
	} //copyUserBuildPropertiesFile()
	
	protected void removeObsoleteJarDarTardiffs() throws Exception {
		AntTargetsController AntTargetsControllerObj = new AntTargetsController(ParseInputArgumentsObj);
		AntTargetsControllerObj.executeJarDarTardiffCleanup();		
	} //removeObsoleteJarDarTardiffs()
	
	protected void executeBootstrapAndExtract() throws Exception {
		BootstrapAndExtractController BootstrapAndExtractControllerobj = new BootstrapAndExtractController(ParseInputArgumentsObj);
		BootstrapAndExtractControllerobj.executeBootstrapAndExtract();		
	} //executeBootstrapAndExtract()
	
	protected void executeAntTargets() throws Exception {
		AntTargetsController AntTargetsControllerObj = new AntTargetsController(ParseInputArgumentsObj);
		AntTargetsControllerObj.executeAntTargets();		
	} //executeAntTargets()

	protected void executeRebuildCCSDsuZip() throws Exception {
		// Unlike the other helpers, this one receives individual option values rather than the
		// arguments object.
		AntRebuildCCSDsuZip AntRebuildCCSDsuZipobj = new AntRebuildCCSDsuZip(ParseInputArgumentsObj.getJavaHome(), ParseInputArgumentsObj.getInstallDir(),ParseInputArgumentsObj.getAntDebug(),ParseInputArgumentsObj.getAntVerbose(),ParseInputArgumentsObj.getAntOpts()); 
		AntRebuildCCSDsuZipobj.executeRebuildCCSJars();
	} //executeRebuildCCSDsuZip()
		
	private void executeSelectiveAntTargets() throws Exception {
		AntTargetsController AntTargetsControllerObj = new AntTargetsController(ParseInputArgumentsObj);
		AntTargetsControllerObj.executeSelectiveAntTargets();
	} //executeSelectiveAntTargets()
	
	protected void registerTempPatch() throws Exception {
		RegistryManager RegManagerObj = new RegistryManager(ParseInputArgumentsObj);
		RegManagerObj.registerTempPatch();
	} //registerTempPatch()
	
	protected void cleanUp() throws IOException{
		// Cleanup needs only the install directory, not the other options.
		Cleanup CleanupObj = new Cleanup(ParseInputArgumentsObj.getInstallDir());
		CleanupObj.cleanup();
	} //cleanUp()

	protected void displayStart() throws IOException {
		TempPatchLog TempPatchLogObj = new TempPatchLog(ParseInputArgumentsObj);
		TempPatchLogObj.displayStart();
	} //displayStart()

	protected void displayEnd() {
		TempPatchLog TempPatchLogObj = new TempPatchLog(ParseInputArgumentsObj);
		TempPatchLogObj.displayEnd();
	} //displayEnd()
	
}
