package com.lorlevik.windchill.structconf;

import org.apache.log4j.Logger;

/**
 * This exception is thrown when an error occurs during action generation and processing.
 */
public class PropagationActionException extends PropagationException {

    static final Logger log = Logger.getLogger(PropagationActionException.class);
    
    /**
     * Constructor
     * @param msg the message for the exception
     */
    PropagationActionException(String msg) {
        // Package-private; code outside this package gets instances through the PropagationAction
        // factory methods.
        super(msg);
    }
    
    /**
     * Constructor
     * @param msg the message for the exception
     * @param cause the exception
     */
    PropagationActionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
