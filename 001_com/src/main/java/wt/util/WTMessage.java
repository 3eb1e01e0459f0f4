package wt.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message held as a resource bundle name, a key and text inserts, so it can be localized into
 * the locale of whoever reads it. The bundle is looked up by its class name.
 */
public class WTMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String resourceBundle;
    private final String messageKey;
    private final Object[] textInserts;

    /**
     * @param resourceBundle the class name of the resource bundle holding the message
     * @param messageKey the key of the message within that bundle
     * @param textInserts the inserts for the message's {0}, {1}... placeholders, or null
     */
    public WTMessage(String resourceBundle, String messageKey, Object[] textInserts) {
        this.resourceBundle = resourceBundle;
        this.messageKey = messageKey;
        this.textInserts = textInserts;
    }

    /** The message in the locale of the current {@link WTContext}. */
    public String getLocalizedMessage() {
        return getLocalizedMessage(resourceBundle, messageKey, textInserts, null);
    }

    /** The message in the given locale (the context's locale when null). */
    public String getLocalizedMessage(Locale locale) {
        return getLocalizedMessage(resourceBundle, messageKey, textInserts, locale);
    }

    /** "bundle/key", which names the message without localizing it. */
    public String toString() {
        return resourceBundle + "/" + messageKey;
    }

    /**
     * The message of the given bundle and key in the locale of the current {@link WTContext}.
     * @see #getLocalizedMessage(String, String, Object[], Locale)
     */
    public static String getLocalizedMessage(String resourceBundle, String messageKey, Object[] textInserts) {
        return getLocalizedMessage(resourceBundle, messageKey, textInserts, null);
    }

    /**
     * The message of the given bundle and key in the given locale. With inserts the text is
     * formatted by {@link MessageFormat}; without, it is returned as it stands.
     * @param locale the locale; the current {@link WTContext}'s locale when null
     * @throws java.util.MissingResourceException if the bundle or the key does not exist
     */
    public static String getLocalizedMessage(String resourceBundle, String messageKey, Object[] textInserts, Locale locale) {
        if (locale == null)
            locale = WTContext.getContext().getLocale();
        String text = ResourceBundle.getBundle(resourceBundle, locale).getString(messageKey);
        if (textInserts == null || textInserts.length == 0)
            return text;
        return new MessageFormat(text, locale).format(textInserts);
    }
}
