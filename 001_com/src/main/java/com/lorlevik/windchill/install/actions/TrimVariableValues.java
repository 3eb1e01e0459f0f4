package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A {@link InstallAction Custom Installation Action} that finds some variables
 * and removes whitespace from their values. This action does NOT create any
 * variables. If one of the variables to be trimmed does not exist, it remains
 * unset.
 * <p>
 * The following xconf installation properties should be set before running this
 * action:
 * </p>
 * <ul>
 * <li>WC.VARIABLES_TO_TRIM = list of variables to trim.</li>
 * </ul>
 * Example usage (in install xconf file):
 * <p>
 * <code>
 * &lt;property name="WC.VARIABLES_TO_TRIM" value="WC.NAMES.VARIABLE1,WC.NAMES.VARIABLE2"/&gt<br/>
 * &lt;sequence phases="install" loglevel="info"&gt; <br/>
 * ...<br/>
 * &lt;customaction class="com.lorlevik.windchill.install.actions.TrimVariableValues"/&gt<br/>
 * ...<br/>
 * </p>
 */
public class TrimVariableValues extends InstallAction {
    static final Logger log = Logger.getLogger(TrimVariableValues.class);

    /**
     * Variable that has a comma-separated list of variables to trim. These
     * variables are trimmed when this action is run.
     */
    public static final String VARIABLES_TO_TRIM_VAR = "WC.VARIABLES_TO_TRIM";

    public void process() throws Exception {
        // The list value is expanded first; if it is unset, the action does nothing.
        String varsToTrim = substituteVariableIfNotNull(getVariable(VARIABLES_TO_TRIM_VAR));
        if (varsToTrim == null) return;
        // Names may be separated by commas, whitespace or both. Empty tokens are skipped, so "A,
        // ,B" yields A and B.
        StringTokenizer st = new StringTokenizer(varsToTrim, " \t\n\r\f,");
        while (st.hasMoreTokens()) {
            String varToTrim = st.nextToken();
            // An unset variable is skipped and stays unset. A set one is expanded before trimming.
            String currVal = substituteVariableIfNotNull(getVariable(varToTrim));
            if (currVal == null) continue;
            // Only whitespace is removed; quotes are kept, so " \"x\" " becomes "\"x\"".
            String trimmedVal = currVal.trim();
            if (!trimmedVal.equals(currVal)) logNonLocalizedDebugMessage("[TrimVariableValues] Trimmmed variable: "
                    + varToTrim);
            // The value is written back even when unchanged, so the expanded value replaces the
            // raw one.
            setVariable(varToTrim, trimmedVal);
        }
    }

    private String substituteVariableIfNotNull(final String str) {
        if (str == null) return null;
        return substituteVariable(str);
    }
}
