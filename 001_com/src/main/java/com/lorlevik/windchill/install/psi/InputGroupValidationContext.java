package com.lorlevik.windchill.install.psi;

import com.lorlevik.windchill.install.framework.LogAccess;

/**
 * Given to InputGroupValidator.validate. It lets a validator read the group's fields and flag them
 * invalid.
 */
public interface InputGroupValidationContext extends LogAccess, PsiConstants {

    /**
     * Returns true if the specified field has input enabled; returns false
     * if the input is turned off due to an option being turned off.
     */
    public boolean isInputEnabled(String inputName);
    
    /**
     * Returns the value associated with the supplied input field.
     */
    public String getInputValue(String inputName);
    
    /**
     * Sets the supplied variable as invalid with the supplied error
     * message to be displayed by the error checking bar as needed.
     */
    public void setInvalidInput(String inputName, String errorMessage);
    
    /**
     * Varargs form of setInvalidInput, for attaching several error messages to one field in one
     * call.
     */
    public void setInvalidInputs(String inputName, String... errorMessage);
    
    /**
     * Returns true if the user wants only validation for this variable
     * group to occur.
     */
    public boolean isDefiningInput(String inputName);
    
}
