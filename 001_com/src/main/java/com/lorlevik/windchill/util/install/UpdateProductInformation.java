package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;
import com.lorlevik.windchill.instassm.ReleaseId;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * Use this install action to update release ids based on the contents of install variable
 * with the name WC.UpdateProductInformation.assemblyIdVarPrefix.
 */
public class UpdateProductInformation extends InstallAction
{
    static final Logger log = Logger.getLogger(UpdateProductInformation.class);
    
    /**
     * The value of this install variable must be set to a string that is used as a prefix
     * to allow the names of all the variables we want to use to update product information to be found. In
     * particular any variable whose name starts with <prefix> will have it's value used as a new
     * release id version for the InstalledAssembly with an assembly id that matches <code>"<part of var name following prefix that contains no dots>"</code>
     */
    private static final String ASSY_ID_INPUT_VAR_PREFIX_VAR_NAME = "WC.UpdateProductInformation.assemblyIdVarPrefix";
    /**
     * The value of this install variable must be set to a string that is used as a prefix
     * to allow the names of all the vairables we want to use to update component information to be found. In
     * particular any variable whose name starts with <prefix> will have it's value used as a new
     * componentVersion for the InstalledComponent with an componentGuid that matches <code>"<part of var name following prefix that contains no dots>"</code>
     */
    private static final String COMP_ID_INPUT_VAR_PREFIX_VAR_NAME = "WC.UpdateProductInformation.componentIdVarPrefix";
    /**
     * The value of this variable controls whether the InstalledAssembly's isComplete attribute will be
     * set to true or false.
     */
    private static final String COMPLETE_VARIABLE_NAME = "WC.UpdateProductInformation.installationComplete";
    /**
     * Separator between the assembly id and the version in a release id string.
     */
    private static final String VERSION_SEPARATOR = ReleaseId.getVersionSeparator();

    /**
     * Used to access the InstallationRegistry.
     */
    private InstallationRegistryUtilities installerRegUtil_ = new InstallationRegistryUtilities(this);

    /** Creates a new instance of UpdateProductInformation */
    public UpdateProductInformation()
    {
        super();
    }

    /** Used by other classes that call this one directly in order to get this constant value/var name.
     * @return the name of the variable whose value is the prefix of the variables naming the assemblies to update
     */
    public static final String getAssemblyIdVarPrefixVarName()
    {
        return ASSY_ID_INPUT_VAR_PREFIX_VAR_NAME;
    }

    /** Used by other classes that call this one directly in order to get this constant value/var name.
     * @return the name of the variable whose value controls
     *   the writing of new component info to the component registry.
     */
    public static final String getComponentIdVarPrefixeVarName()
    {
        return COMP_ID_INPUT_VAR_PREFIX_VAR_NAME;
    }

    /** Used by other classes that call this one directly in order to get this constant value/var name.
     * @return the name of the variable whose value controls the writing the isComplete
     *   attribute of the InstalledAssembly file.
     */
    public static final String getInstallationCompleteVarName()
    {
        return COMPLETE_VARIABLE_NAME;
    }

    /* (non-Javadoc)
     * @see com.lorlevik.windchill.install.framework.InstallAction#process()
     */
    public synchronized void process() throws IAException, WTException, IOException
    {
        // The prefix variable's value is read first and then passed through substituteVariable.
        String prefixVarValue = substituteVariable(getVariable(ASSY_ID_INPUT_VAR_PREFIX_VAR_NAME));
        //Verify the prefix variable exists and is not empty
        if((prefixVarValue == null) || (prefixVarValue.trim().length()==0) )
        {
            // Both the assembly and component prefixes are required. Either one missing or blank
            // stops the action with message "7" naming that variable.
            throw new WTException(installResource.class.getName(), "7", new Object[] {ASSY_ID_INPUT_VAR_PREFIX_VAR_NAME});
        }
        //If prefix does not end in period, add one. This is used to determine if an arbitrary var is intended to
        //cause an assembly update to occur.
        if(!prefixVarValue.endsWith("."))
        {
            // Example: "WC.assy" becomes "WC.assy.", so "WC.assyX" cannot select an assembly.
            prefixVarValue += ".";
        }
        Log.logNonLocalizedDebugMessage("Assembly ids to update will be determined by looking for vars with names starting with the string '"
                                        + prefixVarValue + "'.");

        String compidPrefixVarValue = substituteVariable(getVariable(COMP_ID_INPUT_VAR_PREFIX_VAR_NAME));
        if ( (compidPrefixVarValue == null) || (compidPrefixVarValue.trim().length()==0) )
        {
            throw new WTException(installResource.class.getName(), "7",
                                  new Object[] {COMP_ID_INPUT_VAR_PREFIX_VAR_NAME});
                }
        if ( ! (compidPrefixVarValue.endsWith(".")) )
        {
            compidPrefixVarValue += ".";
                }
        Log.logNonLocalizedDebugMessage("Component ids to update will be determined by looking for vars with names starting with the string '"
                                        + compidPrefixVarValue + "'.");

        // Read once and applied to every assembly updated in this run.
        boolean isComplete = VariableNaming.isTrue(getVariable(COMPLETE_VARIABLE_NAME));
        logNonLocalizedDebugMessage("COMPLETE_VARIABLE_NAME=" + isComplete);

        // The registry must exist before anything is changed; otherwise the action stops with
        // message "54".
        InstallationRegistry registry = installerRegUtil_.getInstallationRegistryFromLoadPoint();
        if(registry==null)
        {
            throw new WTException(installResource.class.getName(), "54", null);
        }
        VariableNaming varNamingObj=new VariableNaming(this);
        Map nnAsArray=varNamingObj.getIAVariablesStartingWith(prefixVarValue, true);
        // Component entries are looked up by component id inside every matched assembly. A
        // component id listed here but absent from all matched assemblies is ignored.
        Map compIdNnAsArray=varNamingObj.getIAVariablesStartingWith(compidPrefixVarValue, true);

        String varName = null;

        for (Iterator it = nnAsArray.keySet().iterator(); it.hasNext();)
        {
            varName = (String) it.next();
            String varValue = (String) nnAsArray.get(varName);

            //ensure varName is valid
            if (varName.indexOf('.') != -1)
            {
                Log.logNonLocalizedDebugMessage(
                        "Skipping var named '" +
                        prefixVarValue +
                        varName +
                        "' as the portion following " +
                        "the prefix (" +
                        varName +
                        ") contains a dot.");
                continue;
            }//if (varName.indexOf('.') != -1)
            if (varName.trim().length() == 0)
            {
                Log.logNonLocalizedDebugMessage(
                        "Skipping var named '" +
                        prefixVarValue +
                        varName +
                        "' as the portion following " +
                        "the prefix portion is empty.");
                continue;
            }
            Log.logNonLocalizedDebugMessage("Updating version for assembly id '" +
                                            varName + "' to '" + varValue +
                                            "'.");
            // An unknown assembly id ends the run with message "55". Assemblies saved earlier stay
            // saved, and the registry is not rebuilt.
            InstalledAssembly ia = registry.getAssemblyFor(varName);
            if (null != ia)
            {
                ia.updateReleaseIdVersion(varValue);

                // now do components
                InstalledAssembly.InstalledComponent c;
                String[] theInstalledComponentIds = ia.getInstalledComponentIds();
                // Example: assembly id "A" with value "10.2" is parsed from "A" +
                // VERSION_SEPARATOR + "10.2".
                ReleaseId newReleaseId = ReleaseId.createFrom(varName + VERSION_SEPARATOR + varValue);
                for (int n = 0; n < theInstalledComponentIds.length; ++n)
                {
                    c = ia.getInstalledComponent(theInstalledComponentIds[n]);

                    // A listed component always gets both its new component version and the new
                    // product version, even if that lowers them.
                    if (compIdNnAsArray.containsKey(theInstalledComponentIds[n]))
                    {
                        String newCompVersion = (String)compIdNnAsArray.get(theInstalledComponentIds[n]);
                        c.updateComponentVersion(newCompVersion);
                        c.updateProductVersion(newReleaseId);
                    }
                    else
                    {
                        // An unlisted component only moves forward. Its product version changes
                        // only when the new id compares greater.
                        if (newReleaseId.compareTo(c.getProductVersion()) > 0)
                        {
                            c.updateProductVersion(newReleaseId);
                    }
                }
                }
                // Set before the save so the flag is written in the same registry file update.
                ia.setComplete(isComplete);
                ia.saveToRegistryDir();
            }//if(ia != null)
            else
            {
                throw new WTException(installResource.class.getName(), "55", new Object[]
                                      {varName});
    }
}

        // Skipped entries count toward size, so this message appears only when no variable
        // matched.
        if (nnAsArray.size() == 0)
        {
            Log.logNonLocalizedDebugMessage("There are no locales to register.");
        }
        // The rebuild runs only after every assembly has been saved.
        installerRegUtil_.rebuildInstallationRegistry(false);
}//end process()
}
