package com.lorvitec.ieinstall;

/**
 *	This exception represents exceptions thrown by clients when a fatal error occurs that should 
 *	generally result in the application to abort execution.
 */
public class ConfigFatalException extends ConfigException
{
    /**
     * Adds no behaviour. Only the type tells callers that the failure should abort.
     */
    public ConfigFatalException(){}
    public ConfigFatalException(String s) {
        super( s );
    }
    public ConfigFatalException(Throwable e) {
        super( e );
    }
    public ConfigFatalException(Throwable e, String s) {
        super( e, s );
    }
}
