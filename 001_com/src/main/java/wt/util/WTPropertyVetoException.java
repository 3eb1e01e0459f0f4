package wt.util;

import java.beans.PropertyChangeEvent;

/**
 * Thrown when a property may not take a new value (the refused change is given as its event).
 */
public class WTPropertyVetoException extends WTException {
    private static final long serialVersionUID = 1L;

    private final transient PropertyChangeEvent event;

    public WTPropertyVetoException(String detail, PropertyChangeEvent event) {
        super(detail);
        this.event = event;
    }

    /**
     * @param resourceBundle the class name of the resource bundle holding the message
     * @param messageKey the key of the message in that bundle
     * @param textInserts the message's inserts, or null
     * @param event the refused change
     */
    public WTPropertyVetoException(String resourceBundle, String messageKey, Object[] textInserts, PropertyChangeEvent event) {
        super(resourceBundle, messageKey, textInserts);
        this.event = event;
    }

    /**
     * @return the refused change
     */
    public PropertyChangeEvent getPropertyChangeEvent() {
        return event;
    }
}
