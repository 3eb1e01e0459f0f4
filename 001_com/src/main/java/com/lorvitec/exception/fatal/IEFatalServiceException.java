package com.lorvitec.exception.fatal;

import com.lorvitec.util.IEException;

/**
 * An error after which the service cannot go on, such as missing configuration.
 */
public class IEFatalServiceException extends IEException {

    public IEFatalServiceException( String detail ) {
        super( detail );
    }

    public IEFatalServiceException( Throwable nestedException ) {
        super( nestedException );
    }

    public IEFatalServiceException( Throwable nestedException, String detail ) {
        super( nestedException, detail );
    }

    public IEFatalServiceException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
