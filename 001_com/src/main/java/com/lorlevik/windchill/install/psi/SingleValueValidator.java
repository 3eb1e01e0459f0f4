package com.lorlevik.windchill.install.psi;

/**
 * Problems are reported only via context messages; nothing is returned or declared thrown.
 */
public interface SingleValueValidator {

    /**
     * Validates the supplied value.  If messages are needed to be shown
     * to the user, then the addMessage(String) method of the
     * SingleValueValidationContext class should be used to add it,
     * which may be done as many times as necessary.
     */
    public void validate(String assemblyId, SingleValueValidationContext context);
    
}
