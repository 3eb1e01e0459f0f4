package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * Helper interface to support BigString objects.
 */
public interface BigStringHelper {
    /**
     * Returns true if obj has the BigString type.
     */
    boolean isBigStringObject( Object obj );

    /**
     * Returns string value of the BigString object.
     * @param bigStringObject Must be valid BigString object.
     */
    String getBigStringString(Object bigStringObject);

    /**
     * Whether an object of specified class can be assigned to objects of BigString type. 
     */
    boolean isAssignableFromBigString(Class clazz);

    /**
     * Creates a new BigString object for given string object.
     */
    Object createBigStringObject(String str) throws WTException;
}
