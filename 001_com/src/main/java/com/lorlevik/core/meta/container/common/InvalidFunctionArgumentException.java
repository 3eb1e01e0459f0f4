package com.lorlevik.core.meta.container.common;

import wt.util.WTException;

/**
 * Thrown when an attribute container function gets an argument it cannot use.
 */
public class InvalidFunctionArgumentException extends WTException {

    public InvalidFunctionArgumentException() {
        super();
    }

    public InvalidFunctionArgumentException(Throwable nested) {
        super(nested);
    }

    public InvalidFunctionArgumentException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle, messageKey, textInserts);
    }
}
