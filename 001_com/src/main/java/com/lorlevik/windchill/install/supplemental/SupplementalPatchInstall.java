package com.lorlevik.windchill.install.supplemental;

import com.lorlevik.windchill.install.supplemental.ant.AntCCSDsuIncludesFileUpdate;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.TempPatchInstall;

public class SupplementalPatchInstall extends TempPatchInstall {
    
    public SupplementalPatchInstall(ParseInputArguments inputArguments) {
        super(inputArguments);
    }
 
    /**
     * Executes the steps to perform supplemental temp patch install workflow
     * @throws Exception 
     */
    public void executeSupplementalPatchInstall() throws Exception {
        // Logging is set up before the decision, so the decision messages are logged too.
        setupLogging();
        
        // When the decision is false, no other step runs, not even cleanUp.
        if (doSupplementalPatchInstall()) {
            displayStart();
            // cleanUp runs both first and last, so leftovers from an earlier run are removed and
            // this run's temp folders do not remain.
            cleanUp();
            captureRegistrySnapshot(); 
            extractExecutableScripts();            
            copyUserBuildPropertiesFile();
            removeObsoleteJarDarTardiffs();
            executeBootstrapAndExtract();
            // Obsolete diffs are removed both before and after bootstrap and extract.
            removeObsoleteJarDarTardiffs();
            executeAntTargets();
            registerTempPatch(); 
            // The CCS DSU includes update runs only after the patch has been registered.
            executeCCSDsuIncludesFileUpdate();
            cleanUp();
            displayEnd();
        }
    }    
    
    /**
     * Determines whether supplemental install should be performed.
     * @return true if there is reason to perform temp patch install
     * @throws Exception
     */
    protected boolean doSupplementalPatchInstall() throws Exception {
        boolean doInstall = false;
        
        SupplementalDecideInstall decideInstall = new SupplementalDecideInstall(getParseInputArgumentsObj());

        // check compatibility, replica state and the supplemental install option
        doInstall = decideInstall.decideSupplementalPatchInstall();
        
        return doInstall;
    }
    
       
	/**
	 * Execute AntCCSDsuIncludesFileUpdate to add new bom.xml file under include tag of ccsdsubom.xml file.
	 * @throws Exception 
	 *
	 */
	protected void executeCCSDsuIncludesFileUpdate() throws Exception
	{
		new AntCCSDsuIncludesFileUpdate(
				getParseInputArgumentsObj().getJavaHome(),
				getParseInputArgumentsObj().getInstallDir(),
 				getParseInputArgumentsObj().getAntDebug(),
				getParseInputArgumentsObj().getAntVerbose(),
				getParseInputArgumentsObj().getAntOpts())
				.executeCCSDsuIncludesFileUpdate();
	}
    

}
