package com.lorlevik.windchill.util.install;

import com.lorlevik.windchill.install.framework.InstallAction;
import com.lorlevik.windchill.install.framework.VariableNaming;

import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * GenerateInstallSet is responsible for creating the variables that hold the
 * install set.
 * 
 * This action copies the out-of-date product variables into the install set
 * variables.  If the user elects to force-install up-to-date products, they
 * are copied into the install set variables as well.
 */

public class GenerateInstallSet extends InstallAction {

	static final Logger log = Logger.getLogger(GenerateInstallSet.class);
	/**
	 * This variable reference holds the prefix used for the generated
	 * install set variables.
	 */
	private static final String INSTALL_SET_PREFIX_VAR_NAME =
		"$WC.InstallSetPrefix$";

	/**
	 * This variable reference holds the name of the variable in which to
	 * store a comma separated list of the install set product names.
	 */
	private static final String INSTALL_SET_LIST_VAR_NAME =
		"$WC.InstallSetListVarName$";

	/**
	 * Reference handed to substituteVariableWithNullAsNullRef to get the value the installer uses for
	 * an empty string. A blank result is normalized to "".
	 */
	private static final String IA_EMPTY_STRING = "$EMPTY_STRING$";
	
	public static final String getInstallSetPrefixVarName() {
		return (INSTALL_SET_PREFIX_VAR_NAME);
	}
	public static final String getInstallSetListVarName() {
		return (INSTALL_SET_LIST_VAR_NAME);
	}

	@Override
	public void process() throws Exception {
		// Only exactly "1" forces reinstall. Any other value installs just the out-of-date
		// products.
		if (getVariable(ForceInstallUpToDateProductsPanel.getForceInstallUpToDataProductsVarName()).
				equals("1")) {
			// User chose to force-install ALL assemblies.
			generateInstallSet(true);
		} else {
			// Simply copy out-of-date assemblies
			generateInstallSet(false);
		}
	}

	/**
	 * Each prefix gets a trailing "." so that whole name segments match. For example, "A.B"
	 * becomes "A.B.", which matches "A.B.x" but not "A.Bx".
	 */
	private void generateInstallSet(boolean forceReinstall) {
		// Look up the prefix of the out-of-date product variables.
		String prefix = substituteVariable(
				getVariable(OutOfDateProductsSummaryPanel.getOutOfDateProductVariablesPrefixVarName()));
		// We know that we want the "." at the end of our prefix.
		if (!prefix.endsWith(".")) {
			prefix = prefix.concat(".");
		}
		logNonLocalizedDebugMessage("Looking for out-of-date product variables prefixed with: '" +
				prefix + "'.");
		
		Map prefixedVariablesMap = new VariableNaming(this).getIAVariablesStartingWith(prefix, true);
		if (!forceReinstall) {
			generateInstallSetVariables(prefixedVariablesMap);
		} else {
			// When a key exists in both maps, putAll keeps the up-to-date entry's value.
			logNonLocalizedDebugMessage("Force reinstall of up-to-date products.");
			// In this case, we have to separately look for the up-to-date
			// product variables, too and put all the up-to-date variables into
			// a map along with the variables in prefixedVariablesMap.
			String upToDatePrefix = substituteVariable(
					getVariable(ForceInstallUpToDateProductsPanel.getUpToDateProductVariablesPrefixVarName()));
			// We know that we want the "." at the end of our prefix.
			if (!upToDatePrefix.endsWith(".")) {
				upToDatePrefix = upToDatePrefix.concat(".");
			}
			logNonLocalizedDebugMessage("Looking for up-to-date product variables prefixed with: '" +
					upToDatePrefix + "'.");
			// Look for all the up-to-date products
			Map prefixedUpToDateVariablesMap = new VariableNaming(this).
				getIAVariablesStartingWith(upToDatePrefix, true);
			// Put all the up-to-date products into the same map we already
			// have full of out-of-date products.

			prefixedVariablesMap.putAll(prefixedUpToDateVariablesMap);
			generateInstallSetVariables(prefixedVariablesMap);
		}
	}

	/**
	 * For each map entry, writes a variable named builtInPrefix + key holding the entry's value.
	 * Every variable under builtInPrefix is cleared first, so entries from an earlier run do not
	 * linger. The keys are also written as a comma-separated list when a list variable name is
	 * configured.
	 */
	private void generateInstallSetVariables(Map prefixedVariablesMap) {
		// Get all the keys into an array.
		Object[] assemblyNames = prefixedVariablesMap.keySet().toArray();

		// Pick up our user-specified prefix for our built-in variables
		String builtInPrefix = substituteVariable(getVariable(
				INSTALL_SET_PREFIX_VAR_NAME));
		if (!builtInPrefix.endsWith(".")) {
			builtInPrefix = builtInPrefix.concat(".");
		}
		// Clear all variables starting with that prefix.
		clearPrefixedVariables(builtInPrefix, new VariableNaming(this));
		
		String ia_empty_string = substituteVariableWithNullAsNullRef(IA_EMPTY_STRING);

		// Treat a blank value as the empty string.
		if (ia_empty_string != null && "".equals(ia_empty_string.trim())) {
			ia_empty_string = "";
		}

		// Pick up the name of the master list of our assemblies
		String list_var_name = substituteVariableWithNullAsNullRef(
				INSTALL_SET_LIST_VAR_NAME);
		logNonLocalizedDebugMessage("list_var_name = " + list_var_name);
		// Lookup the actual variable value for list_var_name
		if (list_var_name != null && !(list_var_name.trim().equals(ia_empty_string))) {
			list_var_name = substituteVariable(list_var_name);
		} else {
			list_var_name = null;
		}
		logNonLocalizedDebugMessage("list_var = " + list_var_name);
		// Keys are appended as "key," in key-set iteration order, and the last comma is dropped
		// afterwards. For example, keys a and b give "a,b,", which becomes "a,b". An empty map
		// gives "".
		String predefinedVal = "";

		// Set an install set variable for each assembly
		logNonLocalizedDebugMessage("Generating install set variables prefixed with: '" +
				builtInPrefix + "'.");
		for (int i = 0; i < assemblyNames.length; i++) {
			String key = assemblyNames[i].toString();
			String value = prefixedVariablesMap.get(assemblyNames[i]).toString();

			// Add this variable with the new built in prefix
			String assemblyVarName = builtInPrefix + key;
			setVariable(assemblyVarName, value, true);

			// Create or update our flat comma separated value
			if (null != list_var_name) {
				predefinedVal += (key + ",");
			}

		}

		logNonLocalizedDebugMessage("list_var: '" + list_var_name +
				"'.");
		// Finish the list of all assemblies
		if (null != list_var_name) {
			predefinedVal = removeTrailingComma(predefinedVal);
			setVariable(list_var_name, predefinedVal, true);
		}
	}

	/**
	 * This utility unsets all variables starting with a certain prefix.
	 */
	private void clearPrefixedVariables(String prefix, VariableNaming varNaming) {
		// Find all variables starting with it.
		logNonLocalizedDebugMessage("Clearing all variables starting with prefix: '" + prefix + "'");
		Map prefixedVariablesMap = varNaming.getIAVariablesStartingWith(prefix, false);
		// Clear out all values.
		for (String elem : (Set<String>)prefixedVariablesMap.keySet()) {
			setVariable(elem, "$NULL$");
		}
		return;
	}
	
    /**
    * This utility removes a trailing comma in a String
    */
    public String removeTrailingComma(String input) {
        if (input == null) {
            return null;
        }

        if (input.length() == 0) {
            return input;
        }

        if (',' == input.charAt(input.length() - 1)) {
            return input.substring(0, input.length() - 1);
        } else {
            return input;
        }
    }
	
	

}
