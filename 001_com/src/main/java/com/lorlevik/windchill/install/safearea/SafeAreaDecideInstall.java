/*
 * Decides whether a safe-area patch install may go ahead by combining the inherited compatibility
 * and duplicate-registry checks with the safe-area argument flag and the inherited safeAreaInstall
 * check, printing a localized message for each check that blocks it.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.DecideInstall;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

public class SafeAreaDecideInstall extends DecideInstall {
    
    public SafeAreaDecideInstall(ParseInputArguments inputArgsObj) {
        super(inputArgsObj);
    }

    public boolean decideSafeAreaInstall() throws Exception {
        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "110", null));
        boolean decideInstall = false;
        boolean installFlag = false;
        boolean duplicateRegistryFlag = true;
        boolean safeAreaFlag = false;
        boolean safeAreaDecisionFlag = false;
        
        // All four checks run unconditionally before the result is combined, so every failing
        // check below still gets its own message.
        installFlag = isTempPatchCompatible();
        safeAreaFlag = safeAreaInstallFlag();
        duplicateRegistryFlag = checkReplica();
        safeAreaDecisionFlag = safeAreaInstall();
        
        // Install only if the patch is compatible, not already registered, and both safe-area
        // checks pass; any single failing check blocks it.
        decideInstall = !duplicateRegistryFlag && installFlag && safeAreaFlag && safeAreaDecisionFlag;
        
        if (!installFlag) {
            Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "144", 
                    new Object[] { Utilities.getTempPatchName() }));
        }
        if (duplicateRegistryFlag) {
            Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "147", 
                    new Object[] { Utilities.getTempPatchName() }));
        }
        if (!safeAreaDecisionFlag) {
            Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "149", 
                    new Object[] { Utilities.getTempPatchName() }));
        }
        
        // The closing message prints whatever the outcome.
        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "146", null));
        return decideInstall;
    }
    
    public boolean safeAreaInstallFlag() {
	    boolean result = false;

        // Returns true exactly when the parsed arguments report a safe-area install.
        if (getParseInputArgumentsObj().getSafeAreaPatchInstall()){
            result = true;
        }
        return result;
	}
    
    
    
}
