/*
 * Decides whether a complete safe-area patch install may go ahead by combining four checks from
 * the DecideInstall base and the parsed arguments, then prints a localized message for some of the
 * checks that fail. SafeAreaCompletePatchInstall uses the boolean result to decide whether to run
 * its whole install sequence.
 */
package com.lorlevik.windchill.install.safearea.complete;

import com.lorlevik.windchill.install.tpatch.DecideInstall;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

 public class SafeAreaCompleteDecideInstall extends DecideInstall {

	public SafeAreaCompleteDecideInstall (ParseInputArguments parseInputArgumentsObj) {
		super(parseInputArgumentsObj);
	}

	/**
	 * Determine whether temp patch can be installed.
	 */
	public boolean decideSafeAreaCompleteInstall() throws Exception {
		
		Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "110", null));
		
		// check if there are any guidelines that would prevent an update
		boolean tpatch_compatible = isTempPatchCompatible();
		// All four checks run before any decision is made, so each failure message below can print
		// no matter how the other checks turned out.
		boolean complete_flag     = completeSafeAreaInstallFlag();
		boolean replicated        = checkReplica();
		boolean safe_area_install = safeAreaInstall();
		boolean install_update = false;

		// Install only when the patch is compatible, the complete-safe-area option is set, the
		// base safe-area check passes and the target is not replicated; for example,
		// compatible=true, flag=true, safe=true and replicated=true gives false.
		if(!replicated && tpatch_compatible && complete_flag && safe_area_install) {
			install_update = true;
		}

		if(!tpatch_compatible) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "144", new Object[] {Utilities.getTempPatchName()}));
		}

		if(replicated) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "147", new Object[] {Utilities.getTempPatchName()}));
		}
		
		if(!safe_area_install) {
			Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "149", new Object[] {Utilities.getTempPatchName()}));
		}

		 // The closing message prints whatever the outcome, after any failure messages above.
		 Utilities.displayResourceString(LocaleUtilities.localize(tpatchResource.class, "146", null));

		 return install_update; 	
	}

	/**
	 * Reports the complete-safe-area option read from the parsed input arguments.
	 */
	public boolean completeSafeAreaInstallFlag() {
		if(getParseInputArgumentsObj().getCompleteSafeAreaPatchInstall()) {
			return true;
		}
		else {
			return false;
		}
	}


}
