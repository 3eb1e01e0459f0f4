/*
 * Keeps a bundle name, key and inserts and turns them into text on demand through WTMessage,
 * choosing the locale itself when none is given.
 */
package com.lorvitec.util;

import java.io.Serializable;
import java.util.Locale;

import wt.util.ThrowableUtils;
import wt.util.WTMessage;

/**
 * Holds a resource bundle name, a message key and text inserts, from which a message
 * translated into the language of your choice can be produced.
 */
public class IEMessage implements LocalizableMessage, Serializable {
    private String resourceBundle;
    private String messageKey;
    private Object[] textInserts;
    public IEMessage ( String bundleName, String key, Object [] inserts ) {
        setLocalizedMessage ( bundleName, key, inserts );
     }

    protected void setLocalizedMessage( String resourceBundle, String messageKey, Object[] textInserts ) {
        this.resourceBundle = resourceBundle;
        this.messageKey = messageKey;
        this.textInserts = textInserts;
    }

    public String getLocalizedMessage() {
        return getLocalizedMessage ( resourceBundle, messageKey, textInserts );
    }

    public String getLocalizedMessage ( Locale locale ) {
        return getLocalizedMessage ( resourceBundle, messageKey, textInserts, locale );
    }

    public static String getLocalizedMessage ( String resourceBundle, String key, Object [] inserts ) {
        return getLocalizedMessage ( resourceBundle, key, inserts, null );
    }

    /**
     * When a bundle is named and no locale is given, the locale comes from the static getLocale of
     * a class looked up by name at run time; if that fails, the exception is first passed to
     * ThrowableUtils and then the JVM default locale is used. Without a bundle the locale stays
     * null.
     */
    public static String getLocalizedMessage ( String resourceBundle, String key, Object [] inserts, Locale locale ) {
        String s = "";
        if ( resourceBundle != null ) {
            if ( locale == null ) {
                try {
                    Class localeFinderClass = Class.forName( "com.lorvitec.procunit.IELocaleFinder" );
                    locale = (Locale)localeFinderClass.getMethod( "getLocale" ).invoke( null );
                }
                catch( Exception e ) {
                    ThrowableUtils.unwrapAndRethrowVirtualMachineErrors( e );
                    locale = Locale.getDefault();
                }
            }
        }
        return WTMessage.getLocalizedMessage ( resourceBundle, key, inserts, locale );
    }

    public String getMessageIdentifier() {
        // Example: bundle "b" and key "k" give "b/k"; a null part shows as "null".
        return resourceBundle + "/" + messageKey;
    }

    public String toString() {
        // Uses the locale chosen by the lookup, never a caller's.
        return this.getLocalizedMessage();
    }
}
