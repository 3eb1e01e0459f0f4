package com.lorvitec.soap.util;

import wt.util.ThrowableUtils;

/**
 * Helpers of the SOAP servlets.
 */
public class IESOAPUtils {

    /**
     * Returns the exception that caused the given one, looking through the exceptions that only
     * wrap another (reflection, initialization and the project's own nested exceptions).
     * Virtual machine errors are rethrown.
     */
    public static Throwable unwrap( Throwable t ) {
        ThrowableUtils.unwrapAndRethrowVirtualMachineErrors( t );
        return ThrowableUtils.getRootCause( t,
                java.lang.reflect.InvocationTargetException.class,
                ExceptionInInitializerError.class,
                com.lorvitec.util.IEException.class,
                wt.util.WTException.class,
                wt.util.WTRuntimeException.class );
    }
}
