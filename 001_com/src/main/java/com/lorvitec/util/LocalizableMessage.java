package com.lorvitec.util;

import java.util.Locale;

/**
 * A message that can be produced in the language of a given locale.
 */
public interface LocalizableMessage {

    /**
     * Returns the message translated for the given locale.
     * @param locale The locale; the locale of the current request when null.
     */
    public String getLocalizedMessage( Locale locale );
}
