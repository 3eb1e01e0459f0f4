package wt.util;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The checked exception of the application. Its message is either a plain detail text or a
 * {@link WTMessage} (resource bundle, key and inserts) that is localized when it is read, in the
 * reader's locale. A nested throwable, when given, is the cause, and its message follows this
 * exception's own in {@link #getLocalizedMessage()}.
 */
public class WTException extends Exception {
    private static final long serialVersionUID = 1L;

    /** Placed between this exception's message and the nested throwable's. */
    private static final String NESTED_SEPARATOR = "; nested exception is: ";

    private WTMessage message;

    public WTException() {
    }

    public WTException(String detail) {
        super(detail);
    }

    /**
     * A message from a resource bundle, localized when read.
     * @param resourceBundle the class name of the resource bundle
     * @param messageKey the key of the message in that bundle
     * @param textInserts the message's inserts, or null
     */
    public WTException(String resourceBundle, String messageKey, Object[] textInserts) {
        this.message = new WTMessage(resourceBundle, messageKey, textInserts);
    }

    public WTException(Throwable nested) {
        initCause(nested);
    }

    public WTException(Throwable nested, String detail) {
        super(detail);
        initCause(nested);
    }

    public WTException(Throwable nested, String resourceBundle, String messageKey, Object[] textInserts) {
        this(resourceBundle, messageKey, textInserts);
        initCause(nested);
    }

    /** The throwable this exception wraps (the cause), or null. */
    public Throwable getNestedThrowable() {
        return getCause();
    }

    /** This exception's own message, localized, without the nested throwable's. */
    public String getMessage() {
        return getLocalizedMessage(null, false);
    }

    /** The localized message, followed by the nested throwable's, in the context's locale. */
    public String getLocalizedMessage() {
        return getLocalizedMessage(null, true);
    }

    /** The localized message, followed by the nested throwable's, in the given locale. */
    public String getLocalizedMessage(Locale locale) {
        return getLocalizedMessage(locale, true);
    }

    /**
     * The message localized into the given locale.
     * @param locale the locale; the current {@link WTContext}'s locale when null
     * @param includeNested whether the nested throwable's class and message follow
     */
    public String getLocalizedMessage(Locale locale, boolean includeNested) {
        String msg = super.getMessage();
        if (message != null) {
            try {
                msg = message.getLocalizedMessage(locale);
            } catch (MissingResourceException e) {
                msg = message.toString();
            }
        }
        Throwable nested = getCause();
        if (includeNested && nested != null) {
            String nestedMsg = (nested instanceof WTException) ? ((WTException) nested).getLocalizedMessage(locale)
                    : nested.getLocalizedMessage();
            String nestedString = nested.getClass().getName() + (nestedMsg == null ? "" : ": " + nestedMsg);
            msg = (msg == null || msg.length() == 0) ? nestedString : msg + NESTED_SEPARATOR + nestedString;
        }
        return msg;
    }
}
