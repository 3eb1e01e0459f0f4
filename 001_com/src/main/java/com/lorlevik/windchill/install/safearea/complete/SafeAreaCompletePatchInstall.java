package com.lorlevik.windchill.install.safearea.complete;

import com.lorlevik.windchill.install.safearea.complete.ant.AntSiteModFileCopyToInstall;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.TempPatchInstall;

/**
 * Temp patch install that adds a copy of site changes after the install targets run.
 */
public class SafeAreaCompletePatchInstall extends TempPatchInstall{

	public SafeAreaCompletePatchInstall( ParseInputArguments  parseInputArgumentsObj ) {
		super( parseInputArgumentsObj );
	}

	public void executeSafeAreaCompletePatchInstall() throws Exception{
		// Logging is set up before the decision so the decision messages are captured too.
		setupLogging();

		// When the decision is false, nothing is changed.
		if( doSafeAreaCompletePatchInstall() ) {
			displayStart();
			// The steps below run in order with no catch. An exception from any step skips the
			// rest, including registration and the final cleanup.
			cleanUp(); //delete all temporary directories
			captureRegistrySnapshot(); //capture snapshot of the registry
			extractExecutableScripts(); // extract the executable scripts for windows and unix
			this.copyUserBuildPropertiesFile();
			executeBootstrapAndExtract(); // execute the bootstrap executable and extract the temp patch
			this.removeObsoleteJarDarTardiffs();
			executeAntTargets(); // execute the install ant targets
			// Runs after the install targets and before registration, so a failed site copy leaves
			// the patch unregistered.
			executeSiteModFileCopyToInstall();
			registerTempPatch(); // create an entry in the registry
			executeRebuildCCSDsuZip(); //rebuild CCSDsu.zip
			cleanUp(); //cleanup the root and temp directories
			displayEnd();
		}

	}

	/**
	 * Builds a fresh decision object from the same arguments. The decision prints its own reasons.
	 */
	protected boolean doSafeAreaCompletePatchInstall() throws Exception {
		SafeAreaCompleteDecideInstall decide_install_obj = new SafeAreaCompleteDecideInstall(this.getParseInputArgumentsObj());
		return decide_install_obj.decideSafeAreaCompleteInstall();
	}

	protected void executeSiteModFileCopyToInstall() throws Exception {
	
		AntSiteModFileCopyToInstall siteModFileCopyToInstallAntObj = new AntSiteModFileCopyToInstall(
				this.getParseInputArgumentsObj().getJavaHome(),
				this.getParseInputArgumentsObj().getInstallDir(),
				this.getParseInputArgumentsObj().getAntDebug(),
				this.getParseInputArgumentsObj().getAntVerbose(),
				this.getParseInputArgumentsObj().getAntOpts());
		
		siteModFileCopyToInstallAntObj.executeSiteModFileCopyToInstall();
	}

}
