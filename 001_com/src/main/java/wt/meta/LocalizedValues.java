/*
 * LocalizedValues keeps the Hashtable handed to the constructor itself, not a copy, so addProperty
 * writes into the caller's table and later changes to that table show here. The named getters are
 * plain lookups of the five key constants, each returning null when that text is absent.
 */
package wt.meta;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The localized display texts of a piece of metadata, held as named properties.
 */
public class LocalizedValues implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String DISPLAY = "display";
    public static final String FULL_DISPLAY = "fullDisplay";
    public static final String ABBREVIATED_DISPLAY = "abbreviatedDisplay";
    public static final String SHORT_DESCRIPTION = "shortDescription";
    public static final String LONG_DESCRIPTION = "longDescription";

    private Hashtable properties;

    public LocalizedValues(Hashtable properties) {
        this.properties = properties;
    }

    public String getProperty(String key) {
        // The cast assumes every value in the shared table is a String.
        return (String)properties.get(key);
    }

    public void addProperty(String key, String value) {
        // Hashtable throws NullPointerException for a null key or value.
        properties.put(key, value);
    }

    public Enumeration getKeys() {
        return properties.keys();
    }

    public String getDisplay() {
        return getProperty(DISPLAY);
    }

    public String getFullDisplay() {
        return getProperty(FULL_DISPLAY);
    }

    public String getAbbreviatedDisplay() {
        return getProperty(ABBREVIATED_DISPLAY);
    }

    public String getShortDescription() {
        return getProperty(SHORT_DESCRIPTION);
    }

    public String getLongDescription() {
        return getProperty(LONG_DESCRIPTION);
    }

    public String toString() {
        return properties.toString();
    }
}
