package com.lorlevik.windchill.install.actions;

import com.lorlevik.windchill.install.framework.InstallAction;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * A {@link InstallAction Custom Installation Action} that finds some variables
 * and removes some quoting and whitespace from them. This action does NOT
 * create any variables. If one of the variables to be trimmed does not exist,
 * it remains unset.
 * <p>
 * The following xconf installation properties should be set before running this
 * action:
 * </p>
 * <ul>
 * <li>WC.VARIABLES_TO_TRIM_QUOTES = list of variables to trim.</li>
 * </ul>
 * Example usage (in install xconf file):
 * <p>
 * <code>
 * &lt;property name="WC.VARIABLES_TO_TRIM_QUOTES" value="WC.NAMES.VARIABLE1,WC.NAMES.VARIABLE2"/&gt<br/>
 * &lt;sequence phases="install" loglevel="info"&gt; <br/>
 * ...<br/>
 * &lt;customaction class="com.lorlevik.windchill.install.actions.TrimQuotedVariableValues"/&gt<br/>
 * ...<br/>
 * </p>
 */
public class TrimQuotedVariableValues extends InstallAction {
    /**
     * Logger is declared but not used by this class; trimming is reported through
     * logNonLocalizedDebugMessage.
     */
    static final Logger log = Logger.getLogger(TrimQuotedVariableValues.class);

    /**
     * Variable that has a comma-separated list of variables to trim. These
     * variables are trimmed when this action is run.
     */
    public static final String VARIABLES_TO_TRIM_VAR = "WC.VARIABLES_TO_TRIM_QUOTES";

    public void process() throws Exception {
        // The list value is itself expanded with substituteVariable, so it may refer to other
        // variables. If it is unset, the action does nothing.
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
            String trimmedVal = currVal;
            // At most one leading and one trailing quote are removed, and only before whitespace
            // is trimmed. So "\" abc \"" becomes "abc", but " \"abc\" " keeps its quotes and
            // becomes "\"abc\"".
            if (trimmedVal.startsWith("\"")) trimmedVal = trimmedVal.substring(1);
            if (trimmedVal.endsWith("\"")) trimmedVal = trimmedVal.substring(0, trimmedVal.length() - 1);
            trimmedVal = trimmedVal.trim();
            if (!trimmedVal.equals(currVal)) logNonLocalizedDebugMessage("[TrimVariableQuotes] Trimmed variable: "
                    + varToTrim);
            // The value is written back even when nothing was trimmed, so the expanded value
            // replaces the raw one.
            setVariable(varToTrim, trimmedVal);
        }
    }

    /**
     * A null is passed through so that a missing variable reads as "skip" rather than failing in
     * substitution.
     */
    private String substituteVariableIfNotNull(final String str) {
        if (str == null) return null;
        return substituteVariable(str);
    }
}
