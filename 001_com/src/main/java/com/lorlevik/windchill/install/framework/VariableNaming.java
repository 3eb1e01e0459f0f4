package com.lorlevik.windchill.install.framework;

import com.lorlevik.windchill.install.util.LocaleUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 *  This class provides knowledge of the naming conventions of Installanywhere
 *  variables we use in the IDT installation framework.  This allows more
 *  readable, compact, and robust code for frequently used operations like
 *  copying all variables that conform to a convention to another group,
 *  for example, we might prefix all IDT engine variables with "WC.", so we
 *  can write code like this to get all of the variables that the engine
 *  might use:
 *
 *      Map wc_vars = new VariableNaming(variableAccess).getWcVariablesWithPrefix();
 *
 *  If what you want to do is trivial and not worth writing special support
 *  for, either do what you can here or go back to coding against
 *  VariableAccess.
 *
 **/
public class VariableNaming {

    static final Logger log = Logger.getLogger(VariableNaming.class);

    private VariableAccess variableAccess_;
    
    public VariableNaming(VariableAccess va) {
        variableAccess_ = va;
    }
    
    /**
     *  This method returns all of the InstallAnywhere variables in a Map whose
     *  names start with a prefix (one that is specified as an argument).  If
     *  you ask for those starting with "WC_PROMPTED." you will get this via a
     *  Map interface.  Only variables with String names are considered.
     *
     *  If trimPrefix is set, the prefix is removed from the returned names.
     */
    public Map getIAVariablesStartingWith(String prefix, boolean trimPrefix) {
        HashMap vars = new HashMap(13);
        Hashtable iavars = variableAccess_.getVariables();
        Object o;
        for (Iterator it = iavars.keySet().iterator(); it.hasNext();) {
            o = it.next();
            // Keys that are not Strings are skipped. An empty prefix matches every String key.
            // With prefix "WC." and trimPrefix set, "WC.foo" is returned as "foo".
            if (o instanceof String) {
                String varstr = (String) o;
                if (varstr.startsWith(prefix)) {
                    if (trimPrefix) { varstr = varstr.substring(prefix.length()); }
                    vars.put(varstr, iavars.get(o));
                }
                
            }
        }
        return vars;
    }
    
    /**
     * Returns a Map of IA variables (as Strings) starting with the String 
     * prefix argument ignoring empty string variables.
     *
     **/
    public Map getNonNullIAVariablesStartingWith(String prefix, boolean trimPrefix) {
        HashMap vars = new HashMap(13);
        HashMap response_vars = new HashMap(13);
        vars.putAll(getIAVariablesStartingWith(prefix, trimPrefix));
        String varstr;
        for (Iterator it = vars.keySet().iterator(); it.hasNext(); ) {
            varstr = (String) it.next();
            // Values are cast to String, so a non-String value fails here with ClassCastException.
            // Only exactly "" is dropped; a blank "  " is kept.
            if (((String) vars.get(varstr)).compareTo("") != 0) {
               response_vars.put(varstr, vars.get(varstr));
            }
        }
        return response_vars;
    }

    /**
     * Returns a Map of IA variables (as Strings) beginning with "WC." Note 
     * that "WC_PROMPTED." variables do not begin with "WC."
     *
     **/
    public Map getWcVariablesWithPrefix() {
        return getIAVariablesStartingWith(WC, false);
    }
    
    /**
     * Returns a Map of IA variables (as Strings) beginning with "WC." Note 
     * that "WC_PROMPTED." variables do not begin with "WC."
     *
     **/
    public Map getWcVariablesWithoutPrefix() {
        return getIAVariablesStartingWith(WC, true);
    }
    
    /**
     * Returns a Map of IA variables (as Strings) beginning with 
     * "WC_PROMPTED."
     *
     **/
    public Map getWcPromptedVariablesWithPrefix() {
        return getIAVariablesStartingWith(WC_PROMPTED, false);
    }
    
    public Map getPromptedVariablesWithPrefix() { 

        // first get all wc_prompted variables
        Map promptedVars = getIAVariablesStartingWith(WC_PROMPTED, false);

        // all Framework variables for configurator should be returned here
		
		// Add PSI selections and config
		Set keys = getIAVariablesStartingWith("PSI.CFG", false).keySet();
		
		String value;
		for (Iterator i = keys.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			value = variableAccess_.getVariable(key);
			// Unlike the WC_PROMPTED variables taken above, PSI.CFG, PsiInputOption and special
			// variables are added only when non-empty, and a later group overwrites an entry of
			// the same name.
			if (value != null && !value.equals("")) {
				promptedVars.put(key, value);
			}
		}

        // Add variables beginning with PsiInputOption
        keys = getIAVariablesStartingWith(PSI_INPUT_OPTION,false).keySet();

        for (Iterator i = keys.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            value = variableAccess_.getVariable(key);
            if (value != null && !value.equals("")) {
                promptedVars.put(key,value);
            }
        }

        // specialVars__ holds CHOSEN_INSTALL_SET, CHOSEN_INSTALL_FEATURE_LIST and the other names
        // added in the static block below.
        for (Iterator i = specialVars__.iterator(); i.hasNext(); ) {
            String key = (String) i.next();
            value = variableAccess_.getVariable(key);
            if (value != null && !value.equals("")) {
                promptedVars.put(key,value);
            }
        }

        // This must run after every source has been merged, so that list variables picked up from
        // any of them lose their _NUM and indexed companions.
        removeRedundantListVariables(promptedVars);
        return promptedVars;
    }

    /**
     *  Used to set all variables with a given prefix to null.
     *
     **/
    public void clearVariablesWithPrefix(String prefix) {
        Log.logNonLocalizedDebugMessage("Clearing all variables starting with '" + prefix + "'");
        // The names are gathered into a separate map first, so setting variables does not disturb
        // the iteration. Variables are set to $NULL$, not removed.
        Iterator varstr_it = getIAVariablesStartingWith(prefix, false).keySet().iterator();
        while (varstr_it.hasNext()) {
            variableAccess_.setVariable((String) varstr_it.next(), NULL_VALUE);
        }
    }   

    /**
     * Run the meta data consistency checker/fixer for InstallAnywhere variable
     * arrays.
     *
     **/
    public void fixupVariableArrays() {

        Log.logMessage(frameworkResource.class, "21", null);

        //  Make sure all of these variables exist and have the same value.
        String chosen_feature_list = variableAccess_.getVariable("$CHOSEN_INSTALL_FEATURE_LIST$");
        String chosen_feature_list_check = variableAccess_.getVariableAsStringWithNullAsNullRef("$WC.ifw.CHOSEN_INSTALL_FEATURE_LIST_CHECK$");
        // The check variable is compared only when it is set; once set, it must equal the feature
        // list exactly or the install stops.
        if (chosen_feature_list_check != null && !chosen_feature_list_check.equals(chosen_feature_list)) {
           throw new InstallFrameworkException(LocaleUtilities.localize(frameworkResource.class, "36", new Object[] {chosen_feature_list_check, chosen_feature_list}));
        }

        if (chosen_feature_list == null || chosen_feature_list.trim().equals("")) {
            throw new InstallFrameworkException(LocaleUtilities.localize(frameworkResource.class, "37", new Object[] {"CHOSEN_INSTALL_FEATURE_LIST"}));
        }
       
        // Tracing is on when lax.nl.env.WC_INSTALL_DEBUG passes isTrue; it then logs every list
        // variable, repaired or not.
        boolean trace = isTrue(variableAccess_.getVariable("$" + getVariableNameForEnvironmentVariable("WC_INSTALL_DEBUG") + "$"));

        Hashtable iavars = variableAccess_.getVariables();

        // The prefixes are copied into their own list before the loop, so the variables written by
        // setVariableArray do not disturb this iteration.
        Iterator prefix_it = getListVarPrefixesFrom(iavars).iterator();

        boolean fix_needed_for_array;
        String element;
        String prefix;
        Object list_var_value;
        Object num_var_value;
        String chosen_list;
        String variable_name;

        boolean feature_list_changed = false;

        while (prefix_it.hasNext()) {

            fix_needed_for_array = false;
            prefix = (String) prefix_it.next();
            list_var_value = iavars.get((prefix + LIST_SUFFIX));
            num_var_value = iavars.get((prefix + NUM_SUFFIX));

            //  First make sure the list variable is a string.
            if (list_var_value instanceof String) {

                chosen_list = (String) list_var_value;

                String [] array;

                array = split(chosen_list);

                // If the list size doesn't match the numeric value recorded,
                // a full repair is needed.
                if (asInt(num_var_value) != array.length) {
                    fix_needed_for_array = true;
                } else {
                    //  OK, the length recorded matches. Do the elements?
                    for (int index = 0; !fix_needed_for_array && index < array.length ; ++index) { 
                        element = array[index];
                        if (element == null) { element = ""; }
                        // A null element is compared as "", and a missing indexed variable reads
                        // as null, which never equals a String, so any missing _1.._n variable
                        // forces a repair, even for an empty element.
                        if (!element.equals((String) iavars.get(prefix + "_" + (index+1)))) {
                            fix_needed_for_array = true;
                        }
                    }
                }

                // Repair the array.
                if (fix_needed_for_array) {
                    if ("CHOSEN_INSTALL_FEATURE".equals(prefix)) {
                        feature_list_changed = true;
                    }
                    Log.logMessage(frameworkResource.class, "22", new Object[] {prefix});
                    // The _LIST string is the source of truth here: _NUM and the indexed variables
                    // are rewritten from it, never the other way round.
                    setVariableArray(prefix, array);
     
                }
            }
            if (!fix_needed_for_array && trace) {
                Log.logMessage(frameworkResource.class, "23", new Object[] {prefix});
            }
           
            if (fix_needed_for_array || trace) {
                variable_name = prefix + LIST_SUFFIX;
                Log.logNonLocalizedDebugMessage(variable_name + '=' + variableAccess_.getVariable(variable_name));
            }
        }

        Log.logMessage(frameworkResource.class, "38", null);
        Log.logNonLocalizedDebugMessage("CHOSEN_INSTALL_SET=" + variableAccess_.getVariable("$CHOSEN_INSTALL_SET$"));
        // A repaired feature list was already logged under its _LIST name inside the loop, so it
        // is not logged a second time.
        if (!feature_list_changed) {
            Log.logNonLocalizedDebugMessage("CHOSEN_INSTALL_FEATURE_LIST=" +  variableAccess_.getVariable("$CHOSEN_INSTALL_FEATURE_LIST$"));
        }
    }

    /**
     * Returns -1 for null or non-integer input. Array lengths are never negative, so -1 always
     * counts as a length mismatch and forces a repair.
     */
    private int asInt(Object num_var_value) {
        if (num_var_value == null) { return -1; }
        String as_string = "" + num_var_value;
        try {
            return (new Integer(as_string)).intValue();
        } catch (NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Do nothing but split a string containing ',' into a String array.
     **/
    private String [] split(String joined_str) {

        ArrayList alist = new ArrayList(10);
        String current_token = null;

        // With returnDelims set, each ',' comes back as its own token, so an element is closed at
        // every separator and two separators in a row give a null element. "a,,c" gives {"a",
        // null, "c"}, "a,b," gives {"a", "b"} because a trailing empty element is never added, and
        // "" gives an empty array.
        StringTokenizer st = new StringTokenizer(joined_str, LIST_SEP, true);

        String next_token;

        //  Adjacent separators yield null elements.
        while (st.hasMoreTokens()) {
            next_token = st.nextToken();
            if (next_token.equals(LIST_SEP)) {
                alist.add(current_token);
                current_token = null;
            } else {
                current_token = next_token;
            }
        }
        if (current_token != null) {
            alist.add(current_token);
        }
        return (String []) alist.toArray(new String[0]);
    }

    public Map getWcPromptedVariablesWithoutPrefix() {     
        return getIAVariablesStartingWith(WC_PROMPTED, true);
    }

    /**
     *  Retrieve the value of any variable in the WC and WC_PROMPTED 
     *  categories with the given name, preferring WC.
     *
     **/
    public Object getWcVariableValue(String name) {
        String rawname = WC + name;
        Object o = variableAccess_.getVariable(rawname);
        // Only a null WC value falls back to WC_PROMPTED; an empty WC value is returned as it is.
        if (o == null) { rawname = WC_PROMPTED + name; o = variableAccess_.getVariable(rawname); }
        return o;
    }

    public void setWcVariableValue(String name, String val, boolean prompted) {
        // prompted picks the prefix: ("foo", "x", true) sets WC_PROMPTED.foo, and false sets
        // WC.foo.
        String rawname = (prompted?WC_PROMPTED:WC) + name;
        variableAccess_.setVariable(rawname, val);
    }

    /**
     * This method marks WC and WC_PROMPTED variables to be stored in XCONF.
     * The variables are determined by name only.
     *
     * Both prompted and not prompted variables are treated alike here.
     *
     **/
    public void markWcVariableToStoreInXconf(String short_name) {
        // "1" marks the variable for the default XCONF file, as read back by
        // getWcVariablesToStoreInXconfs.
        variableAccess_.setVariable(WC_XCONF + short_name, "1");
    }

    public void markWcVariableToStoreInXconf(String short_name, String filename) {
        variableAccess_.setVariable(WC_XCONF + short_name, filename);
    }

    public void markWcVariableToNotStoreInXconf(String short_name) {
        variableAccess_.setVariable(WC_XCONF + short_name, null);
    }

    /**
     * Collects the names of variables whose WC_XCONF marker is "WC" or
     * "WC_PROMPTED" into the respective sets.
     *
     **/
    public void getWcVariablesToReadFromXconf(Set xconf_promps_for_wc, Set xconf_promps_for_wc_prompted) {
        if (xconf_promps_for_wc == null) {
            throw new IllegalArgumentException("The xconf_promps_for_wc parameter cannot be null.");
        }
        if (xconf_promps_for_wc_prompted == null) {
            throw new IllegalArgumentException("The xconf_promps_for_wc_prompted parameter cannot be null.");
        }
        // Both sets are emptied first, so their earlier contents never survive a call.
        xconf_promps_for_wc.clear();
        xconf_promps_for_wc_prompted.clear();
        String varname;
        String varvalue;
        Map xconf_vars = getIAVariablesStartingWith(WC_XCONF, true);
        for (Iterator it = xconf_vars.keySet().iterator(); it.hasNext();) {
            varname = (String) it.next();
            varvalue = (String) xconf_vars.get(varname);
            if (varvalue != null) { 
                varvalue = varvalue.trim();
                // The trimmed value is compared case-sensitively. Any other marker, such as "1" or
                // a file name, is ignored here.
                if (varvalue.equals(WC_NO_DOT)) {
                    xconf_promps_for_wc.add(varname);
                } else 
                if (varvalue.equals(WC_PROMPTED_NO_DOT)) {
                    xconf_promps_for_wc_prompted.add(varname);
                }
            }
        }
    }

    /**
     * Collects the variables marked to be stored in XCONF, along with their
     * target files and the values to add to or remove from properties.
     *
     * Both prompted and not prompted variables are treated alike here.
     *
     **/
    public void getWcVariablesToStoreInXconfs(Map xconf_properties, Map xconf_filenames, Map add_to_prop_values, Map remove_from_prop_values) {
        if (xconf_properties == null) {
            throw new IllegalArgumentException("The xconf_properties parameter cannot be null.");
        }
        if (xconf_filenames == null) {
            throw new IllegalArgumentException("The xconf_target_files parameter cannot be null.");
        }
        // Only these two maps are checked and cleared. add_to_prop_values and
        // remove_from_prop_values keep whatever the caller already put in them.
        xconf_properties.clear();
        xconf_filenames.clear();
        String varname;
        String varvalue;
        Map xconf_vars = getIAVariablesStartingWith(WC_XCONF, true);
        for (Iterator it = xconf_vars.keySet().iterator(); it.hasNext();) {
            varname = (String) it.next();
            varvalue = (String) xconf_vars.get(varname);
            if (varvalue != null) { 
                varvalue = varvalue.trim();
                // Marker values: "0", "" and the read-from-XCONF markers are skipped. ADD_TO_PROP
                // and REMOVE_FROM_PROP collect array values. "1" stores the property in the
                // default file, and any other value is taken as the target file name. For example,
                // WC_XCONF.foo="site.xconf" puts foo in both xconf_properties and xconf_filenames.
                if (varvalue.equalsIgnoreCase("0") 
                || varvalue.equals("")
                || varvalue.equals(WC_NO_DOT) 
                || varvalue.equals(WC_PROMPTED_NO_DOT)) {
                    // Skip this.  Nothing to do.
                } else if (varvalue.equals(WC_XCONF_ADD_TO_PROP)) {
                    add_to_prop_values.put(varname, getWcPromptedThenWcVariable(varname, true));
                } else if (varvalue.equals(WC_XCONF_REMOVE_FROM_PROP)) {
                    remove_from_prop_values.put(varname, getWcPromptedThenWcVariable(varname, true));
                } else {
                    xconf_properties.put(varname, getWcPromptedThenWcVariable(varname, false));
                    if (!varvalue.equalsIgnoreCase("1")) {
                        xconf_filenames.put(varname, varvalue);
                    }
                }
            }
        }
    }

    private Object getWcPromptedThenWcVariable(String short_name, boolean return_array) {
        //  Return the WC_PROMPTED variable if it exists here
        String promptedvarname = getWcPromptedVariableName(short_name);
        String principalvarname  = getWcVariableName(short_name);
        String [] array_result;
        // The WC_PROMPTED array is preferred over the WC one. When neither has a _NUM variable,
        // the lookup falls through to the single-valued path below.
        if (return_array) {
            array_result = getVariableArray(promptedvarname);
            if (array_result == null) {
                array_result = getVariableArray(principalvarname);
            }
            if (array_result != null) {
                for (int i = 0; i < array_result.length ; ++i) {
                    array_result[i] = substituteValue(array_result[i]);        
                }   
                return array_result;
            } // This continues on as if it were a single valued variable next...
        }
        Object varvalue = null;
        if (varvalue == null) {
            // Scalars are also looked up WC_PROMPTED first, the reverse order of
            // getWcVariableValue.
            varvalue = variableAccess_.getVariable(promptedvarname);
        }
        if (varvalue == null) {
            varvalue = variableAccess_.getVariable(principalvarname);
        }
        if (varvalue != null) { 
            varvalue = substituteValue("" + varvalue);
        } 
        return varvalue;
    }

    /**
     * Resolve installshield variable substitutions on the line.  This handles
     * substitutions in the form $VARNAME$ that are resolved from Installshield, 
     * this is not the same as Java variable substitution.
     **/
    public final String substituteValue(String value) {
        return substituteValue(value, true);
    }

    /**
     * Resolve installshield variable substitutions on the line.  This handles
     * substitutions in the form $VARNAME$ that are resolved from Installshield, 
     * this is not the same as Java variable substitution.
     **/
    public final String substituteValue(String value, boolean persistant) {
        // The value is parked in a scratch variable named after the current time in milliseconds,
        // so that InstallAnywhere resolves its $...$ references. It is reset to $NULL$ afterwards
        // so the scratch name does not keep the value. persistant is passed to both writes.
        String scratch_varname = "$DUMMY." + System.currentTimeMillis() + "$";
        variableAccess_.setVariable(scratch_varname, value, persistant);
        String result = variableAccess_.substituteVariable(scratch_varname);
        variableAccess_.setVariable(scratch_varname, NULL_VALUE, persistant);
        return result;
    }

    public static final String getWcVariableName(String short_name) {
        return WC + short_name;
    }
    
    public static final String getWcPromptedVariableName(String short_name) {
        return WC_PROMPTED + short_name;
    }

    public static final String getWcXconfVariableName(String short_name) {
        return WC_XCONF + short_name;
    }

    public static final String getListVariableName(String variable_root) {
        // "$FOO$" and "FOO" both give "FOO_LIST".
        return stripDollarsFrom(variable_root) + LIST_SUFFIX;
    }

    /**
     * Removes the leading and trailing $'s.
     **/
    private static String stripDollarsFrom(String any_of_many_names) {
        if (any_of_many_names.startsWith("$") && any_of_many_names.endsWith("$")) {
            return any_of_many_names.substring(1, any_of_many_names.length() - 1);
        }
        return any_of_many_names;
    }

    public String [] getVariableArray(String any_of_many_names) {
        String variable_name = stripDollarsFrom(any_of_many_names);
        String element;
        String [] array = null;
        // Without a _NUM variable the result is null, not an empty array. With one, slots whose
        // indexed variable is missing stay null and the rest are substituted. A non-numeric _NUM
        // surfaces as a RuntimeException.
        String num_var_val = variableAccess_.getVariable(variable_name + NUM_SUFFIX);
        if (num_var_val != null) {
            try {
                int num_val = (new Integer(num_var_val)).intValue();
                array = new String[num_val];
                for (int index = 0; index < num_val; ++index) {
                    String indexedVariableName = getIndexedVariableName(variable_name, index);
                    element = variableAccess_.getVariable(indexedVariableName);
                    if (element != null) {
                        array[index] = substituteValue(element);
                    }
                }
            } catch (NumberFormatException nfe) {
                throw new RuntimeException(nfe.toString());
            }
        }
        return array;
    }

    public String getVariableArrayAsString(String any_of_many_names) {
        String variableName = getListVariableName(any_of_many_names);
        return variableAccess_.getVariable(variableName);
    }

    public void setVariableArray(String any_of_many_names, String [] array_contents) {
        String variable_name = stripDollarsFrom(any_of_many_names);

        StringBuffer list_buf = new StringBuffer();
        
        int index = 0;
        int size = 0;
        for (;index < array_contents.length; ++index) {
            if (index > 0) {
                list_buf.append(',');
            }
            // A null element still takes its slot in _LIST, so {"a", null, "c"} gives "a,,c", but
            // it writes no indexed variable, and an existing _2 keeps its old value. Non-null
            // elements are replaced in array_contents with their substituted values.
            if (array_contents[index] != null) {
                // Resolve substitutions without persisting the scratch variable.
                array_contents[index] = substituteValue(array_contents[index], false); 
                list_buf.append(array_contents[index]);
                variableAccess_.setVariable(variable_name + '_' + (index+1), array_contents[index]);
            } 
            // size always ends up equal to array_contents.length; three elements give _NUM "3".
            size = Math.max(size, (index+1));
        }
        // For an empty array _LIST becomes "" while any earlier _NUM and indexed variables are
        // left as they were.
        variableAccess_.setVariable(variable_name + LIST_SUFFIX, list_buf.toString());
        // Don't create $_NUM if the array has no values.
        if (size != 0) {
            variableAccess_.setVariable(variable_name + NUM_SUFFIX, ("" + size));
        }
    }

    /**
     * Get the indexed variable name for a list variable or an indexed variable.
     * It does not check if the variable has been marked as such.
     * @param variableName The base variable name
     * @param index The index not yet converted to IA form.  This does the
     * conversion for you.  
     * @return the indexed variable name.
     **/
    public static final String getIndexedVariableName(String variableName, int index) {
        // InstallAnywhere indexes are 1-based: index 0 gives "NAME_1".
        return variableName + '_' + (index+1);
    }

    /**
     * Returns the InstallAnywhere variable name under which the given
     * environment variable is stored.
     **/
    public static final String getVariableNameForEnvironmentVariable(String env_var_name) {
        return lax_nl_env_ + env_var_name;
    }

    public static final boolean isTrue(String variable_value) {
        // "1", "t" and "true" count as true, the letters in any case. null, "yes" and anything
        // else are false.
        return (variable_value != null && (variable_value.equals("1") || variable_value.equalsIgnoreCase("t") || variable_value.equalsIgnoreCase("true")));
    }
    
    /**
     * Sets the specified variable to "1", which isTrue() accepts as true.
     **/
    public void setTrue(String variable_name) {
        variableAccess_.setVariable(variable_name, "1");
    }

    /** 
     *  Get an environment variable from the InstallAnywhere variable that
     *  starts with lax.nl.env.
     */
    public String getEnvVar(String var_name) {
        return variableAccess_.getVariable(getVariableNameForEnvironmentVariable(var_name));
    }

    public String getEnvVar(String [] var_names) {
        String var_value;
        for (int index = 0; index < var_names.length; ++index) {
            var_value = variableAccess_.getVariable(getVariableNameForEnvironmentVariable(var_names[index]));
            // The first non-empty value wins. When none is set the result is "" rather than null,
            // unlike getEnvVar(String).
            if (var_value != null && !var_value.equals("")) { return var_value; }
        }
        return "";
    }

    /**
     * Access to environment variables known to InstallAnywhere, all of them
     * in one Map.
     **/
    public Properties getEnvironment() {
        Map varmap = getIAVariablesStartingWith(lax_nl_env_, true);
        Properties env = new Properties();

        Object key;
        Object val;
        for (Iterator it = varmap.keySet().iterator(); it.hasNext();) {
            key = it.next();
            val = varmap.get(key);
            // Skip the exact_case. duplicates.
            if (!( "" + key).startsWith(exact_case_)) {
                env.put(key, val);
            }
        }

        return env;
    }

    /**
     * The names added are compile-time String constants, so declaring them further down does not
     * affect this static block.
     */
    private static final Set specialVars__ = new HashSet();
    static {
        specialVars__.add(VariableNaming.IA_CHOSEN_INSTALL_SET_VARNAME);
        specialVars__.add(VariableNaming.IA_CHOSEN_INSTALL_FEATURE_LIST);
        specialVars__.add(VariableNaming.IA_INSTALLER_LOCALE_VARNAME);
        specialVars__.add(VariableNaming.IA_USER_INSTALL_DIR_VARNAME);
        specialVars__.add(VariableNaming.IA_USER_SHORTCUTS_VARNAME);
        specialVars__.add(VariableNaming.PSI_SUBINSTALLER_LIST);
        specialVars__.add(VariableNaming.PSI_SELECTED_PRODUCT_SET);
        specialVars__.add(VariableNaming.PSI_SELECTED_UPDATE_ACTION_LIST);
    }

    private ArrayList getListVarPrefixesFrom(Map iavars) {
        ArrayList varlist = new ArrayList();
        for (Iterator it = iavars.keySet().iterator(); it.hasNext();) {
            Object o = it.next();
            if (o instanceof String) {
                String varname = (String) o;
                if (varname.endsWith(LIST_SUFFIX)) {
                    varlist.add(varname.substring(0,varname.length() - LIST_SUFFIX.length()));
                }
            }
        }
        return varlist;
    }

    /**
     * Removes the _NUM and indexed variables of every list variable in the map.
     **/
    private void removeRedundantListVariables(Map iavars) {
        String list_prefix; 
        for (Iterator it = getListVarPrefixesFrom(iavars).iterator(); it.hasNext();) {
            list_prefix = (String) it.next();
            Log.logMessage(frameworkResource.class, "24", new Object[] {list_prefix});
            // Removal affects only the map passed in, not the InstallAnywhere variables. Indexed
            // entries above _1000 stay in the map.
            iavars.remove(list_prefix + NUM_SUFFIX);
            for (int index = 1; index <= MAX_REASONABLE_LIST_SIZE; ++index) {
                iavars.remove(list_prefix + '_' + index);
            }
        }
    }

    public static final String WC = "WC.";
    public static final String WC_PROMPTED = "WC_PROMPTED.";
    public static final String WC_XCONF = "WC_XCONF.";
  
    private static final String LIST_SUFFIX = "_LIST";
    private static final String NUM_SUFFIX =  "_NUM";
    private static final String LIST_SEP = ",";

    private static final int MAX_REASONABLE_LIST_SIZE = 1000;
    private static final String ENV_PREFIX_DOT = "lax.nl.env.";

    // Used to prefix an environment variable set by InstallAnywhere in 
    // variable form (not environment form).
    private static final String lax_nl_env_ = "lax.nl.env.";

    public           final static String   IA_CHOSEN_INSTALL_SET_VARNAME = "CHOSEN_INSTALL_SET";
    public           final static String   IA_CHOSEN_INSTALL_FEATURE_LIST = "CHOSEN_INSTALL_FEATURE_LIST";
    public           final static String   IA_INSTALLER_LOCALE_VARNAME = "INSTALLER_LOCALE";
    public           final static String   IA_USER_INSTALL_DIR_VARNAME = "USER_INSTALL_DIR";
    public           final static String   IA_USER_SHORTCUTS_VARNAME = "USER_SHORTCUTS";
    public           final static String   PSI_SUBINSTALLER_LIST = "PSI_SUBINSTALLER_LIST";
    public 			 final static String   PSI_SELECTED_PRODUCT_SET = "PSI.SELECTED_PRODUCT_SET";
	public			 final static String   PSI_SELECTED_UPDATE_ACTION_LIST = "PSI.SELECTED_UPDATE_ACTION_LIST";
	public 			 final static String   PSI_CFG = "PSI.CFG";
	
    public           final static String   PSI_INPUT_OPTION = "PsiInputOption";
    
    public           final static String   IA_DO_NOT_INSTALL_VARNAME = "DO_NOT_INSTALL";

    private          final static String   NULL_VALUE = "$NULL$";



    private static final String WC_XCONF_ADD_TO_PROP = "ADD_TO_PROP";
    private static final String WC_XCONF_REMOVE_FROM_PROP = "REMOVE_FROM_PROP";
    private static final String WC_PROMPTED_NO_DOT = "WC_PROMPTED";
    private static final String WC_NO_DOT = "WC";
    private static final String exact_case_ = "exact_case.";
}
