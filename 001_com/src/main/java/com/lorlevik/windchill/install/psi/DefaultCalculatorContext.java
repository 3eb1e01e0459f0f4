package com.lorlevik.windchill.install.psi;

import com.lorlevik.windchill.install.framework.LogAccess;

/**
 * Read-only view handed to DefaultCalculator. Call isInputEnabled first, since an option may
 * switch a field off.
 */
public interface DefaultCalculatorContext extends LogAccess, PsiConstants {
    
    /**
     * Returns true if the specified field has input enabled; returns false
     * if the input is turned off due to an option being turned off.
     */
    public boolean isInputEnabled(String inputName);

    /**
     * Returns the value associated with the supplied input field.
     */
    public String getInputValue(String inputName);
}
