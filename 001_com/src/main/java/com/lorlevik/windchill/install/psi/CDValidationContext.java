package com.lorlevik.windchill.install.psi;

import com.lorlevik.windchill.install.framework.LogAccess;

/**
 * Passed to CDValidator.validate; each addMessage call adds one line the user sees.
 */
public interface CDValidationContext extends LogAccess, PsiConstants {

    /**
     * Adds a warning or an error message to be displayed to the user.  Each
     * call to this method causes a new line item to appear.
     */
    public void addMessage(String messageText);
    
}
