package com.lorlevik.windchill.install.psi;

/**
 * getDesiredInputNames sets which fields are passed and in what order. validate may throw
 * PsiValidationException.
 */
public interface InputGroupValidator {

    /**
     * Implementation of this method can access or set the enabled/disabled
     * state for any field within the group; it can not do so for any other
     * group.
     */
    public void validate(InputGroupValidationContext context)
        throws PsiValidationException;

    /**
     * Returns the names of any fields within the group that need to be
     * processed by this validator.  The order will dictate the order in
     * which they are passed to the validator.
     */
    public String[] getDesiredInputNames();
    
}
