package com.lorlevik.core.meta.common;

import wt.util.WTMessage;

/**
 * Thrown when two identifiers cannot be compared (e.g. their freshness). Unchecked: the
 * containers that merge by freshness compare identifiers of their own kind only.
 */
public class ComparisonImpossibleException extends RuntimeException {

    private final WTMessage message;

    public ComparisonImpossibleException() {
        super();
        message = null;
    }

    public ComparisonImpossibleException(String resourceBundle, String messageKey, Object[] textInserts) {
        super(resourceBundle + "/" + messageKey);
        message = new WTMessage(resourceBundle, messageKey, textInserts);
    }

    /** The message of the bundle and key in the current locale. */
    public String getLocalizedMessage() {
        return (message != null) ? message.getLocalizedMessage() : super.getLocalizedMessage();
    }
}
