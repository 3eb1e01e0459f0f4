package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableNaming;
import com.lorlevik.windchill.instassm.IAException;
import com.lorlevik.windchill.instassm.InstallationRegistry;
import com.lorlevik.windchill.instassm.InstalledAssembly;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

import wt.util.WTException;

/**
 * Saves the installed assemblies named by the prefixed install variables back to the
 * installation registry and rebuilds it.
 */
public class UpdateComponentInformation extends InstallAction
{
    static final Logger log = Logger.getLogger(UpdateComponentInformation.class);
    /**
     * The value of this install variable must be set to a string that is used as a prefix
     * to allow the names of all the vairables we want to use to update component information to be found. In
     * particular any variable whose name starts with <prefix> will have it's value used as a new
     * componentVersion for the InstalledComponent with an componentGuid that matches <code>"<part of var name following prefix that contains no dots>"</code>
     */
    public static final String INPUT_VAR_PREFIX_VAR_NAME = "$WC.UpdateComponentInformation.comonentGuidVarPrefix$";

    /**
     * Used to access the InstallationRegistry.
     */
    private InstallationRegistryUtilities installerRegUtil_ = new InstallationRegistryUtilities(this);

    /** Creates a new instance of UpdateComponentInformation */
    public UpdateComponentInformation()
    {
        super();
    }


    /* (non-Javadoc)
     * @see com.lorlevik.windchill.install.framework.InstallAction#process()
     */
    public synchronized void process() throws IAException, WTException, IOException
    {
        // A missing or blank prefix stops the action with message "7" before the registry is
        // touched.
        String prefixVarValue = substituteVariable(INPUT_VAR_PREFIX_VAR_NAME);
        //Verify the prefix variable exists and is not empty
        if((prefixVarValue == null) || (prefixVarValue.trim().length()==0) )
        {
            throw new WTException(installResource.class.getName(), "7", new Object[] { INPUT_VAR_PREFIX_VAR_NAME});
        }
        //If prefix does not end in period, add one. This is used to determine if an arbitrary var is intended to
        //cause a component registration to occur.
        if(!prefixVarValue.endsWith("."))
        {
            prefixVarValue += ".";
        }
        Log.logNonLocalizedDebugMessage("Assembly ids to update will be determined by looking for vars with names starting with the string '"
                                        + prefixVarValue + "'.");

        InstallationRegistry registry = installerRegUtil_.getInstallationRegistryFromLoadPoint();
        if(registry==null)
        {
            throw new WTException(installResource.class.getName(), "54", null);
        }
        VariableNaming varNamingObj=new VariableNaming(this);
        // Keys are treated as the name part after the prefix, as the skip messages show.
        Map nnAsArray=varNamingObj.getIAVariablesStartingWith(prefixVarValue, true);
        String varName = null;
        for (Iterator it = nnAsArray.keySet().iterator(); it.hasNext();) {
            varName = (String) it.next();
            String varValue = (String) nnAsArray.get(varName);

            // Only single-segment ids are used. A suffix such as "a.b" is skipped rather than
            // looked up.
            if (varName.indexOf('.') != -1) {
                Log.logNonLocalizedDebugMessage(
                        "Skipping var named '" +
                        prefixVarValue +
                        varName +
                        "' as the portion following " +
                        "the prefix (" +
                        varName +
                        ") contains a dot.");
                continue;
                }
            if (varName.trim().length() == 0) {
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
            // An unknown id ends the whole run with message "55". Assemblies saved earlier in this
            // loop stay saved, and the registry is not rebuilt.
            InstalledAssembly ia = registry.getAssemblyFor(varName);
            if(ia == null) {
                throw new WTException(installResource.class.getName(), "55", new Object[] {varName});
            }
            // The variable's value becomes the version part of the assembly's release id, e.g.
            // "10.2.30.01", before the assembly is saved.
            ia.updateReleaseIdVersion(varValue);
            ia.saveToRegistryDir();
        }

        // Skipped entries still count toward size, so this message appears only when no variable
        // matched at all.
        if (nnAsArray.size() == 0)
        {
            Log.logNonLocalizedDebugMessage("There are no locales to register.");
        }
        // The rebuild runs even when nothing matched.
        installerRegUtil_.rebuildInstallationRegistry(false);
    }

}
