package com.lorvitec.exception;

import com.lorvitec.object.IeCollection;
import com.lorvitec.util.IEException;

/**
 * An error after part of the results was produced. The partial results travel with the
 * exception so they can be returned together with it.
 */
public class IEPartialResultsException extends IEException {

    private IeCollection collection;

    public IEPartialResultsException( String detail ) {
        super( detail );
    }

    public IEPartialResultsException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }

    /** The results produced before the error, or null. */
    public IeCollection getCollection() {
        return collection;
    }

    public void setCollection( IeCollection collection ) {
        this.collection = collection;
    }
}
