/*
 * Decides whether a supplemental temp patch is installed by combining the inherited compatibility
 * and replica checks with the supplemental option from the parsed arguments, and prints a
 * localized message for each blocking check that fails.
 */
package com.lorlevik.windchill.install.supplemental;

import com.lorlevik.windchill.install.tpatch.DecideInstall;
import com.lorlevik.windchill.install.tpatch.ParseInputArguments;
import com.lorlevik.windchill.install.tpatch.Utilities;
import com.lorlevik.windchill.install.tpatch.tpatchResource;
import com.lorlevik.windchill.install.util.LocaleUtilities;

public class SupplementalDecideInstall extends DecideInstall {
	//Constructor
		/**
		 * CTOR
		 * @param inputArguments
		 */
		public SupplementalDecideInstall(ParseInputArguments inputArguments)
		{
			super(inputArguments);
		}
		
		public boolean decideSupplementalPatchInstall() throws Exception
		{ 
			Utilities.displayResourceString(LocaleUtilities.localize(
					tpatchResource.class,
					"110", null));
			// All three checks run before deciding, so one call can show both the incompatibility
			// message and the replica message.
			boolean compatible = isTempPatchCompatible();
			boolean supplementalInstall = supplementalInstall();
			boolean replica = checkReplica();
			boolean result = false;
			
			// Install only when every condition holds; for example compatible, option set but
			// replica true gives false.
			if(!replica && compatible  && supplementalInstall)
			{
				result = true;
			}
			else
			{
				result = false;
			}
			if(!compatible )
			{
				Utilities.displayResourceString(LocaleUtilities.localize(
						tpatchResource.class,
						"144", new Object[] { Utilities.getTempPatchName()} ));
				
			}
			// No message is printed when only the supplemental option is off.
			if(replica)
			{
				Utilities.displayResourceString(LocaleUtilities.localize(
						tpatchResource.class,
						"147", new Object[] { Utilities.getTempPatchName()} ));
			}
			
			return result;
		}
		
		/**
		 * Given the users's input, determine to install the patch.
		 * @return boolean
		 *
		 */
		public boolean supplementalInstall()
		{ 
			if ( getParseInputArgumentsObj().getSupplementalPatchInstall() ) {
				return true;
				}
			return false;	
			}
 
}
