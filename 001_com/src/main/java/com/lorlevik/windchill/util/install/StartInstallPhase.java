package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.actions.PromptedVariableSaver;
import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.Log;
import com.lorlevik.windchill.install.framework.VariableAccess;
import com.lorlevik.windchill.install.framework.VariableNaming;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Starts the install phase: saves the prompted variables, registers the product installation
 * and queries the installed products and components.
 */
public class StartInstallPhase extends InstallAction 
{
    static final Logger log = Logger.getLogger(StartInstallPhase.class);
    public static final String INSTALLED_STORED_PREFIX_VAR_NAME = "WC.installedInformation";
    public static final String INSTALLED_STORED_LOCALE = ".locale.";

    public StartInstallPhase()
    {
        super();
    }

    /* (non-Javadoc)
     * @see com.lorlevik.windchill.install.framework.InstallAction#process()
     */
    public synchronized void process() throws Exception 
    {
        // Order matters here. Prompted values are saved before registration runs, and registration
        // finishes before installed products are queried.
        Log.allowCommitToLoadPoint(this);
        invoke(new PromptedVariableSaver());

        // Mark the installation as incomplete while RegisterProductInstallation runs.
        String incvar = "WC.RegisterProductInstallation.installationIncomplete";
        // Kept so the finally block can put back the caller's value. If it was unset, null is
        // written back.
        String isIncomplete = getVariable(incvar);
        try
        {
            new VariableNaming(this).setTrue(incvar);
            invoke(new RegisterProductInstallation());
        }
        finally
        {
            // Restore the previous value even if the above threw an exception.
            setVariable(incvar, isIncomplete);
        }

        logNonLocalizedDebugMessage(" Inside .. StartInstallPhase  ");
        String prefixvar = QueryInstalledProductsAndComponents.getResultVarPrefixVarName();
        String result_variable_prefix_value = getVariable(prefixvar);
        // An existing prefix means a query already stored its results. The query is skipped and
        // only pseudo-locale detection reruns on those results.
        if(result_variable_prefix_value!=null)//if already set, no need to override it
        {
            PseudoLanguageDetected(this, result_variable_prefix_value);
        } else //if not set previously, then set it
        {
            setVariable(prefixvar, INSTALLED_STORED_PREFIX_VAR_NAME);
            String result_variable_prefix = substituteVariable(INSTALLED_STORED_PREFIX_VAR_NAME);
            logNonLocalizedDebugMessage(" result_variable_prefix "  + result_variable_prefix);
            invoke(new QueryInstalledProductsAndComponents());
            PseudoLanguageDetected(this, result_variable_prefix);
        }
    }//end of process

    /**
     * Sets WC.ifw.allowPseudoLanguage to "1" only when a key equal to "pseudo" comes back for
     * prefix + ".locale.". It never writes "0", and an explicit "0" or "1" is left alone.
     */
    public static void PseudoLanguageDetected(VariableAccess vc, String result_variable_prefix)
    {
        // If this property is already explicitly set to 1 or 0, don't mess with it.
        // Otherwise set it to 1 when a pseudo locale is installed.
        String noop=null;
        String curval = vc.getVariable("WC.ifw.allowPseudoLanguage");
        if ("0".equals(curval) || "1".equals(curval)) {
            noop = "noop";
        }
        else
        {
            // Same text as INSTALLED_STORED_LOCALE. For example, "WC.installedInformation" becomes
            // "WC.installedInformation.locale.".
            String suffix = ".locale.";
            String prefix = result_variable_prefix + suffix;
            VariableNaming varNamingObj=new VariableNaming(vc);
            Map nnAsArray=varNamingObj.getNonNullIAVariablesStartingWith(prefix, true);
            // The added "default" key never equals "pseudo", so it cannot change the outcome.
            nnAsArray.put("default", "");
            String[] keySetArray = (String[])nnAsArray.keySet().toArray(new String[0]);
            for (int i=0;i<keySetArray.length;i++)
            {
                if ("pseudo".equals(keySetArray[i].toString()))
                {
                    vc.setVariable("WC.ifw.allowPseudoLanguage","1");
                }
            }
        }
    }
}
