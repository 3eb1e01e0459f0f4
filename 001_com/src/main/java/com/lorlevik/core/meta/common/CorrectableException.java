package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * A rejection the user can correct (e.g. by choosing another value); callers may go on with other
 * candidates, unlike other WTExceptions.
 */
public class CorrectableException extends WTException {

    public CorrectableException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle, messageKey, textInserts);
    }
}
