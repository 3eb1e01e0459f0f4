package com.lorlevik.windchill.structconf.xconf;

import com.lorlevik.windchill.structconf.util.NestableException;

import org.apache.log4j.Logger;

/**
 * Thrown when an xconf file cannot be read, validated or written. It can be
 * used to wrap any underlying exception.
 */
public class XconfException extends NestableException {

    static final Logger log = Logger.getLogger(XconfException.class);

    /**
     * The constructors are package-private, so only classes in this package create this exception.
     */
    XconfException(String msg) {
	super(msg);
    }

    XconfException(String msg, Throwable ex) {
	super(msg, ex);
    }

    XconfException(Throwable ex) {
	super(ex);
    }

}
