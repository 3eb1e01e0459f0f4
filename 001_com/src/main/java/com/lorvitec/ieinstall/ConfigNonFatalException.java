package com.lorvitec.ieinstall;

/**
 *	This exception represents exceptions thrown by clients when an error occurs that does 
 *	not result in disruption of normal application execution and not all objects and structures 
 *	are damaged.
 */
public class ConfigNonFatalException extends ConfigException
{
    /**
     * Adds no behaviour to ConfigException. Only the type lets callers catch it separately and
     * carry on after the error.
     */
    public ConfigNonFatalException(){}
    public ConfigNonFatalException(String s) {
        super( s );
    }
    public ConfigNonFatalException(Throwable e) {
        super( e );
    }
    public ConfigNonFatalException(Throwable e, String s) {
        super( e, s );
    }
}
