package com.lorlevik.windchill.install.psi;

/**
 * This interface is similar to the InputGroupValidator interface; the primary
 * difference is that the getDesiredInputNames() method defines the ordering
 * of the fields as they are presented in the user interface.
 */
public interface LoadPointValidator extends InputGroupValidator {

    /**
     * Validates the load point group using the supplied context.
     */
    public void validate(LoadPointGroupValidationContext context)
        throws PsiValidationException;

    /**
     * Returns the names of any fields within the group that need to be
     * processed by this validator.  The order will dictate the order in
     * which they are passed to the validator.
     */
    public String[] getDesiredInputNames();
    
}
