package com.lorlevik.windchill.install.psi;

import com.lorlevik.windchill.install.framework.LogAccess;

/**
 * Passed to SingleValueValidator.validate; each addMessage call adds one user-visible line.
 */
public interface SingleValueValidationContext extends LogAccess, PsiConstants {

    /**
     * Adds a warning or an error message to be displayed to the user.  Each
     * call to this method causes a new line item to appear.
     */
    public void addMessage(String messageText);
    
}
