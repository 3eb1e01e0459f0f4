package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * Thrown when an identifier or its external form has an illegal format.
 */
public class IllegalFormatException extends WTException {

    public IllegalFormatException() {
        super();
    }

    public IllegalFormatException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle, messageKey, textInserts);
    }
}
