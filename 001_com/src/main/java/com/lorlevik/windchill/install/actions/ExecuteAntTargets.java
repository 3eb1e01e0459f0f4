package com.lorlevik.windchill.install.actions;

import org.apache.log4j.Logger;

/**
 * This action should be used in the processInstall list of an action set that
 * executes a set of Ant targets read from a given buildfile.  The cleanup step
 * removes the property name variables again.
 * 
 * Optionally, you may pass property name-value pairs to be passed via Ant's command line.
 * Use $WC.ANT.PROPNAME.x$ and $WC.ANT.PROPVALUE.x$ to reference the names and values of the
 *    properties where x is a number starting from 1.
 *    Example: use $WC.ANT.PROPNAME.1$, $WC.ANT.PROPNAME.2$, $WC.ANT.PROPNAME.3$, ...
 * Stop numbering by having a missing or empty name value.
 * 
 * Example Action File Code:
 *    
 *    <variable name="WC.ANT_PROJECT_FILE" value="$WC_INSTALLERS$/utils/properties.xml"/>
 *    <variable name="WC.ANT_PROPERTIES_FILE" value="$WC_INSTALLERS$/../bats/$WPINUSE$/tests/us.properties"/>
 *    <variable name="WC.ANT_TARGETS" value="getAppServerList"/>
 *    <variable name="WC.ANT.PROPNAME.1" value="WPINUSE"/>
 *    <variable name="WC.ANT.PROPVALUE.1" value="$WPINUSE$"/>
 *    <variable name="WC.ANT.PROPNAME.2" value="WC"/>
 *    <variable name="WC.ANT.PROPVALUE.2" value="$WC_INSTALLERS$/../.."/>
 *    <variable name="WC.ANT.PROPNAME.3" value="scratch.dir"/>
 *    <variable name="WC.ANT.PROPVALUE.3" value="$WC.InstallDir$/code/scratch"/>
 *
 *    <action class="com.lorlevik.windchill.install.actions.ExecuteAntTargets" if="$WC.ANT_PROPERTIES_FILE$"/>
 */

public class ExecuteAntTargets
   extends AntTargetsAction
{
    static final Logger log = Logger.getLogger(ExecuteAntTargets.class);
    
    public static final String ANT_PROJECT_FILE_VAR = "WC.ANT_PROJECT_FILE";
    public static final String ANT_TARGETS_VAR = "WC.ANT_TARGETS";
    public static final String ANT_PROPERTIES_FILE_VAR = "WC.ANT_PROPERTIES_FILE";
    public static final String ANT_PROPS_SUBST_IA_VARS_VAR = "WC.ANT_PROPS_SUBST_IA_VARS";

    public static final String ANT_PROPS_PROPNAME_VAR = "WC.ANT.PROPNAME.";
    public static final String ANT_PROPS_PROPVALUE_VAR = "WC.ANT.PROPVALUE.";
    
    public static final String ANT_GROUND_OUT_NON_FATAL_EXCEPTIONS_VAR = "WC.ANT_GROUND_OUT_NON_FATAL_EXCEPTIONS";
    
    @Override
    protected void setup() throws Exception
    {
        // Each setting is substituted only when its variable is set, so an unset variable stays
        // null instead of becoming substituted text.
        setAntProjectFile(substituteVariableIfNotNull(getVariable(ANT_PROJECT_FILE_VAR)));
        setAntTargets(substituteVariableIfNotNull(getVariable(ANT_TARGETS_VAR)));
        setAntPropertiesFile(substituteVariableIfNotNull(getVariable(ANT_PROPERTIES_FILE_VAR)));
        // Only "true" in any case turns this on; unset, empty or any other value leaves it off.
        setAntGroundOutNonFatalExceptions("true".equalsIgnoreCase(substituteVariableIfNotNull(getVariable(ANT_GROUND_OUT_NON_FATAL_EXCEPTIONS_VAR))));

        String antPropsSubstIaVars = substituteVariableIfNotNull(getVariable(ANT_PROPS_SUBST_IA_VARS_VAR));
        // Left at its default when the variable is unset. Once set, anything but "false" (trimmed,
        // any case) turns it on, so "" or "yes" both give true.
        if (null != antPropsSubstIaVars) {
            setAntPropsSubstIaVars(!"false".equalsIgnoreCase(antPropsSubstIaVars.trim()));
        }
        
        String propName = "";
        String propValue = "";
        String propNameRef;
        String substitutedName;
        // Stop at the first name variable that is empty or cannot be resolved.
        for (int propIx = 1;
             (null != (propNameRef = "$" + ANT_PROPS_PROPNAME_VAR + propIx + "$")) &&
                 (null != (substitutedName = substituteVariable(propNameRef))) &&
                 substitutedName.length() > 0 &&
                 !substitutedName.equals(propNameRef);
             propIx++
             ) {
            // The loop ends at the first index whose name substitutes to null, empty or the
            // unchanged reference. For example, with PROPNAME.1 and .2 set and .3 unresolved,
            // exactly two properties are added.
            propName = substitutedName;
            propValue = substituteVariable("$" + ANT_PROPS_PROPVALUE_VAR + propIx + "$");
            // The name is already non-empty here, so a pair is skipped only when its value
            // substitutes to null.
            if (null != propName && null != propValue && propName.length() > 0) {
                addProperty(propName, propValue);
                logNonLocalizedDebugMessage("[" + ExecuteAntTargets.class.getSimpleName() + "] " + propNameRef + ": " + propName + "=" + propValue);
            }
        }
    }
    
    @Override
    protected void cleanup() throws Exception
    {
        String propName = "";
        String propValue = "";
        // This uses the same stop rule as setup. The receiver of equals is evaluated before its
        // argument reassigns propName, so the substituted name is compared with the raw reference.
        for (int propIx = 1;
             (null != (propName = "$" + ANT_PROPS_PROPNAME_VAR + propIx + "$")) &&
                 (null != (propName = substituteVariable(propName))) &&
                 propName.length() > 0 &&
                 !propName.equals(propName = "$" + ANT_PROPS_PROPNAME_VAR + propIx + "$");
             propIx++
             ) {
            // Only the PROPNAME variables are cleared; the PROPVALUE variables keep their values.
            setVariable(ANT_PROPS_PROPNAME_VAR + propIx, null);
        }
    }
    
    /**
     * Returns null for an unset variable so callers can tell unset apart from set.
     */
    private String substituteVariableIfNotNull(String aVal)
    {
        if (null == aVal) {
            return null;
        }
        return substituteVariable(aVal);
    }
}
