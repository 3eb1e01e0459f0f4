/*
 * Runs the inherited bootstrap setup and then, in place of the inherited extraction step, installs
 * the patch content into the safe area through SafeAreaExtract; an exception from setup stops
 * before any extraction.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.BootstrapAndExtractController;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;

public class SafeAreaBootstrapAndExtractController extends BootstrapAndExtractController{
    
    public SafeAreaBootstrapAndExtractController(ParseInputArguments parseInputArgumentsObj) {
        super(parseInputArgumentsObj);
    }
    
    public void executeBootstrapAndExtract() throws Exception {
        executeBootstrapAndExtractSetup();
        executeExtractAndCreateAssembliesList();
        
    }
    
    /**
     * Only delegates to SafeAreaExtract, which writes into the wtSafeArea/ptcCurrent directory
     * under the install root.
     */
    protected void executeExtractAndCreateAssembliesList() throws Exception {
        new SafeAreaExtract(getParseInputArgumentsObj()).extractFilesInContentZipToInstallationDir();
    }

}
