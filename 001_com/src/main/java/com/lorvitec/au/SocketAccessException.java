/*
 * Exception for failures of the socket access service, built either around a caught cause or from
 * a resource bundle, message key and text inserts.
 */
package com.lorvitec.au;

import com.lorvitec.util.IEException;

/**
 * Thrown when the socket access service cannot serve.
 */
public class SocketAccessException extends IEException {

    public SocketAccessException( Throwable nestedException ) {
        super( nestedException );
    }

    public SocketAccessException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
