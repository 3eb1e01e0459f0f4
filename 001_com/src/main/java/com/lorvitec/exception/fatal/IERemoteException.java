package com.lorvitec.exception.fatal;

import com.lorvitec.util.IEException;

/**
 * An error reported by a remote service whose own exception class could not be rebuilt.
 */
public class IERemoteException extends IEException {

    public IERemoteException( String detail ) {
        super( detail );
    }
}
