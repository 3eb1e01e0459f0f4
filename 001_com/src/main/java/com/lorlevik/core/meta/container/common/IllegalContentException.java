package com.lorlevik.core.meta.container.common;

import wt.util.WTException;

/**
 * Thrown when content put into a container does not fit it.
 */
public class IllegalContentException extends WTException {

    public IllegalContentException() {
        super();
    }

    public IllegalContentException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle, messageKey, textInserts);
    }
}
