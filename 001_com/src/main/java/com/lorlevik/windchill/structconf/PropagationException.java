package com.lorlevik.windchill.structconf;

import org.apache.log4j.Logger;

/**
 * StructConfManagerException thrown when an error occurs during the propagation
 * phase. It has a message and the root causing exception.
 */
public class PropagationException extends StructConfManagerException {

    static final Logger log = Logger.getLogger(PropagationException.class);

    /**
     * Package-private constructors: only classes in this package create propagation exceptions.
     */
    PropagationException(String msg) {
        super(msg);
    }

    PropagationException(String msg, Throwable t) {

        super(msg, t);
    }
}
