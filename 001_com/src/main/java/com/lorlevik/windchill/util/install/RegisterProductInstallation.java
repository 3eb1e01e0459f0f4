package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistryCodeManager;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import java.io.IOException;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 *  <CODE>RegisterProductInstallation</CODE> is an <CODE>
 *  InstallAction</CODE> which registers the current product (as determined by
 *  the contents of the assembly metadata file in the root of the installer)
 *  and the features selected by the user at install time (which can be derived
 *  via the  CHOSEN_INSTALL_BUNDLE var) in the Installed Inventory (i.e.
 *  installation registry). Appropriate checks are also performed. If there is
 *  a problem reading from a assembly metadata file, an exception is thrown.
 * 
 *  This class adds the current product installation to whatever set is already
 *  in place.
 */ 
public class RegisterProductInstallation extends InstallAction {

    /** Provides access to Log facilities */
    static final Logger log = Logger.getLogger(RegisterProductInstallation.class);

    /**
     *  Our <CODE>InstallationRegistryUtilities</CODE> instance.
     */
    private InstallationRegistryUtilities installerRegUtil_ =
        new InstallationRegistryUtilities(this);

    /**
     * The name of the WIO variable that when set to true, indicates that the
     * installation is outside the windchill root.
     */
    public static final String OUTSIDE_WINDCHILL_ROOT_VARIABLE_NAME =
                "WC.RegisterProductInstallation.outsideWindchillRoot";

    /**
     * The name of the WIO variable that when set to true indicates that the
     * installation is inside the windchill root.
     */
    public static final String INSIDE_WINDCHILL_ROOT_VARIABLE_NAME =
                "WC.RegisterProductInstallation.insideWindchillRoot";

    /**
     * Name of the WIO variable that when set to true indicated that the
     * file installation is incomplete.
     */
    public static final String INCOMPLETE_VARIABLE_NAME =
    			"WC.RegisterProductInstallation.installationIncomplete";

    /**
     * The assembly id that identifies the PSI installer.
     */
    private static final String PTCSOLNINSTALLER = "ptcsolninstaller";


    /**
     * The name of the WIO variable that holds the installer's assembly id.
     */
    private static final String IA_ASSEMBLY_ID_VARNAME =  "IA_ASSEMBLY_ID_VARNAME";

    /**
     * The name of the WIO variable that lists the selected feature short
     * names.
     */
    private static final String BASE_FEATURE_SHORT_NAME_LIST_VARNAME =  "CHOSEN_INSTALL_BUNDLE";

    /**
     * Overridden to do our thing.
     * @throws IAException If an exception occurs.
     */
    @Override
    public synchronized void process()
            throws IAException, WTException, IOException {
    	// Read the values of indicating whether the installation is outside
    	// of inside the Windchill Root.
    	boolean isInsideWindchillRoot = VariableNaming.isTrue(
    			this.getVariable(INSIDE_WINDCHILL_ROOT_VARIABLE_NAME));

        // First make sure the installer creates its registry management code.
        if(isInsideWindchillRoot)
        	installerRegUtil_.initInstallationRegistry(true);
        else
        	installerRegUtil_.initInstallationRegistry(false);

        // The registry has already been initialised above. Only the inside-root variable feeds
        // that flag; the outside-root variable is not read here.
        try {
        	//If PSIKit is not used
        	if(!PTCSOLNINSTALLER.equals(getVariable(IA_ASSEMBLY_ID_VARNAME)))
        		invoke(new UpdateInstallRegistryManagementCode());
        	else
        	{
	    	        // For the PSI installer the management code is updated directly with true
	    	        // instead of through the action. Product registration below is skipped as
	    	        // well.
	    	        logNonLocalizedDebugMessage("PSI Installer found.  Skipping register product installation step.");
	    	        InstallationRegistryCodeManager.updateInstallRegistryCode(true);
        	}

        }
        catch (Exception e) {
            // Any failure stops the registration. The cause is printed and replaced by a plain
            // WTException.
            e.printStackTrace();
            throw new WTException("Update to install registry management " +
                    "code failed.");
        }

        // Read the varaible to find out if the install is report is incomplete and record it.
        boolean installIsComplete =
        	!VariableNaming.isTrue(this.getVariable(INCOMPLETE_VARIABLE_NAME));
        // The value logged is installIsComplete, which is the negation of the incomplete variable.
        logNonLocalizedDebugMessage("INCOMPLETE_VARIABLE_NAME="+installIsComplete);
        // Registration is skipped for the PSI installer
        if(!PTCSOLNINSTALLER.equals(getVariable(IA_ASSEMBLY_ID_VARNAME)))
        {
	        // First let's grab the assembly data.
	        InstalledAssembly ia = installerRegUtil_.getInstalledAssemblyForCurrentProductFromWithinInstaller();
	        // Without assembly data nothing can be registered, so message "24" is thrown.
	        if (ia == null) {
	            throw new WTException(installResource.class.getName(),
	                    "24", null);
	        }
	        logMessage(installResource.class, "23",
	                new Object[] { ia.getReleaseId().getAssemblyId() });

	        // Now the set of selected components.
	        logNonLocalizedDebugMessage("Selected feature short ids:");
	        // The array may be null, and the loop guards against that. The same possibly null
	        // array is then passed on to getComponentIdsForFeatures.
	        String[] featureShortNames =  this.getVariableArray(BASE_FEATURE_SHORT_NAME_LIST_VARNAME);
	        for (int i = 0; featureShortNames != null && i < featureShortNames.length; i++) {
	            logNonLocalizedDebugMessage("   - " + featureShortNames[i]);
	        }

	        logNonLocalizedDebugMessage("Selected components' unique ids:");
	        // Only the components listed for the chosen features are marked installed. Components
	        // marked earlier are not cleared here.
	        String[] componentIds = ia.getComponentIdsForFeatures(featureShortNames);
	        for (int i = 0; componentIds != null && i < componentIds.length; i++) {
	            logNonLocalizedDebugMessage("   - " + componentIds[i]);
	        	// Record that the component is installed in the Assembly..
	        	ia.setComponentIsInstalled(componentIds[i],true);
	        }

	        // Record whether the installation is complete or incomplete.
	       ia.setComplete(installIsComplete);

           // Now write out the datafile that represents the installation.
           ia.saveToRegistryDir();

	       // The rebuild flag is true exactly when the installation was recorded as incomplete.
	       installerRegUtil_.rebuildInstallationRegistry(!installIsComplete);
        }

    }
}
