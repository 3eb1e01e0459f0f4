package com.lorvitec.au;

/**
 * Thrown when no naming service is available to resolve a service.
 */
public class ServiceUnavailableException extends NamingServiceException {

    public ServiceUnavailableException( String resourceBundle, String messageKey, Object[] textInserts ) {
        super( resourceBundle, messageKey, textInserts );
    }
}
