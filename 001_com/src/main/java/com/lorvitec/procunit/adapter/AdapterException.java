package com.lorvitec.procunit.adapter;

import com.lorvitec.util.IEException;

/**
 * An error of an adapter, or of the service an adapter called.
 */
public class AdapterException extends IEException {

    public AdapterException( String detail ) {
        super( detail );
    }

    public AdapterException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
