package com.lorvitec.au;

/**
 * Thrown when no service of the given name is known.
 */
public class NoSuchServiceException extends NamingServiceException {

    public NoSuchServiceException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
