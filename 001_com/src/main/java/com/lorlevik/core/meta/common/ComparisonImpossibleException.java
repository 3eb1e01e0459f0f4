package com.lorlevik.core.meta.common;

import wt.util.WTException;

/**
 * Thrown when two identifiers cannot be compared (e.g. their freshness).
 */
public class ComparisonImpossibleException extends WTException {

    public ComparisonImpossibleException() {
        super();
    }

    public ComparisonImpossibleException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle, messageKey, textInserts);
    }
}
