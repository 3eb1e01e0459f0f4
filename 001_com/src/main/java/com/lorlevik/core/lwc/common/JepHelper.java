package com.lorlevik.core.lwc.common;

import java.util.Set;

import com.lorlevik.core.meta.container.common.LWCFormula;
import com.singularsys.jep.ParseException;

import wt.util.WTException;

/**
 * Formula helpers for callers that handle only WTException.
 */
public class JepHelper {

    /**
     * @return the names of the variables the formula uses (constants such as true are left out)
     * @exception WTException when the formula cannot be parsed
     */
    public static Set<String> getVariables(String formula) throws WTException {
        try {
            return LWCFormula.getVariables(formula);
        } catch (ParseException e) {
            throw new WTException(e, "Cannot read formula \"" + formula + "\"");
        }
    }
}
