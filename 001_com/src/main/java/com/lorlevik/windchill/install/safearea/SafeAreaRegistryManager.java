/*
 * Registers a safe-area patch install: it saves the patch's record with a description marked as
 * safe-area mode, then updates the installation registry, printing a localized start message and
 * either a success or failure message.
 */
package com.lorlevik.windchill.install.safearea;

import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.RegistryManager;
import com.lorlevik.windchill.install.tpatch.TpPropsValidator;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstalledTempPatch;
import com.lorlevik.windchill.structconf.util.LocaleUtilities;

public class SafeAreaRegistryManager extends RegistryManager {

    public SafeAreaRegistryManager(ParseInputArguments parseInputArgumentsObj) throws IAException {
        super(parseInputArgumentsObj);
    }
    
    protected void createTempPatchDotTpFile() throws Exception{
        String tempPatchID = Utilities.getTempPatchName();
        // E.g. description Fix and tp.sequence 3 give SAFE AREA MODE SUCCESS ONLY - Fix [Seq 3].
        String tempPatchDescription = "SAFE AREA MODE SUCCESS ONLY" + " - " + Utilities.getTempPatchDescription() +" [Seq "+ TpPropsValidator.getInstance().getTempPatchProperty("tp.sequence")+ "]";
        new InstalledTempPatch(tempPatchID, tempPatchDescription).saveToRegistryDir();
    }
    
    public void registerTempPatch() throws Exception {
        Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "22", null));
        boolean successFlag = false;
        try{
            createTempPatchDotTpFile();
            // Runs only after the record is saved, since a throw from createTempPatchDotTpFile
            // skips it.
            updateInstallationRegistryWithEntryInTempPatchDotTpfile();
            Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "23", null));
            successFlag = true;
        }
        finally{
            // There is no catch, so the failure message prints and the original exception still
            // propagates to the caller.
            if(!successFlag){
                Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "24", null));
            }
        }
    }

}
