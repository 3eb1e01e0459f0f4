/*
 * Runs a temp patch install in safe-area mode: the inherited install sequence is reused, with the
 * decision, bootstrap and extraction, and registry steps swapped for their safe-area classes.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.TempPatchInstall;

public class SafeAreaPatchInstall extends TempPatchInstall {
    public SafeAreaPatchInstall(ParseInputArguments parseInputArgumentsObj) {
        super(parseInputArgumentsObj);
    }

    public void executeSafeAreaPatchInstall() throws Exception {

        setupLogging();
		// Nothing beyond logging setup runs unless the safe-area decision passes; a step that
		// throws stops the rest, so a failed extraction is never registered and the second cleanUp
		// is skipped.
		if(doSafeAreaPatchInstall()) {
			displayStart();
			cleanUp();
			captureRegistrySnapshot();
			extractExecutableScripts();
			copyUserBuildPropertiesFile();
			executeBootstrapAndExtract();
			registerTempPatch();
			cleanUp();
			displayEnd();
		}
    }
    
    protected boolean doSafeAreaPatchInstall() throws Exception {
        return new SafeAreaDecideInstall(getParseInputArgumentsObj()).decideSafeAreaInstall();
    }
    
    protected void executeBootstrapAndExtract() throws Exception {
        new SafeAreaBootstrapAndExtractController(getParseInputArgumentsObj()).executeBootstrapAndExtract();
    }
    
    protected void captureRegistrySnapshot() throws Exception {
        new SafeAreaRegistryManager(getParseInputArgumentsObj()).captureRegistrySnapshot();
    }
    
    protected void registerTempPatch() throws Exception {
        new SafeAreaRegistryManager(getParseInputArgumentsObj()).registerTempPatch();
    }
}
