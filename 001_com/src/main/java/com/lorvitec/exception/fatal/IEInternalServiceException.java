/*
 * Exception for unexpected internal errors of a service. Its four constructors take a detail text,
 * a nested cause, both together, or a resource bundle with message key and inserts, and pass them
 * unchanged to IEException.
 */
package com.lorvitec.exception.fatal;

import com.lorvitec.util.IEException;

/**
 * An unexpected internal error of a service.
 */
public class IEInternalServiceException extends IEException {

    public IEInternalServiceException( String detail ) {
        super( detail );
    }

    public IEInternalServiceException( Throwable nestedException ) {
        super( nestedException );
    }

    public IEInternalServiceException( Throwable nestedException, String detail ) {
        super( nestedException, detail );
    }

    public IEInternalServiceException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
