package com.lorlevik.windchill.install.psi;

/**
 * Implementations report problems only through context.addMessage. validate returns nothing and
 * declares no checked exception.
 */
public interface CDValidator {

    /**
     * Validates the supplied assembly/version combination.  If messages
     * are needed to be shown to the user, then the addMessage(String)
     * method of the CDValidationContext class should be used to add it,
     * which may be done as many times as necessary.
     */
    public void validate(String assemblyId, CDValidationKey validationkey,
                         CDValidationContext context);
    
}
