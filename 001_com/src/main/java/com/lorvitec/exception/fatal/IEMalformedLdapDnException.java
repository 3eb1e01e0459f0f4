package com.lorvitec.exception.fatal;

import com.lorvitec.util.IEException;

/**
 * A distinguished name that is not well formed.
 */
public class IEMalformedLdapDnException extends IEException {

    public IEMalformedLdapDnException( String detail ) {
        super( detail );
    }
}
