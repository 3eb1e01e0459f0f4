package com.lorvitec.au;

import com.lorvitec.util.IEException;

/**
 * Thrown when a service cannot be resolved through the naming service.
 */
public class NamingServiceException extends IEException {

    public NamingServiceException( Throwable nestedException ) {
        super( nestedException );
    }

    public NamingServiceException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
