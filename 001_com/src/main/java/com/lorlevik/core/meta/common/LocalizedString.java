/*
 * Holds one text per locale in a private copy of the given map. Lookup tries the exact locale
 * first and then falls back to the bare language; equality and hashing follow the map contents.
 */
package com.lorlevik.core.meta.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A text held in several languages.
 */
public class LocalizedString implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Locale, String> values;

    public LocalizedString(Map<Locale, String> values) {
        // The copy means later changes to the caller's map do not alter this text; a null map
        // throws NullPointerException.
        this.values = new HashMap<Locale, String>(values);
    }

    /**
     * Returns the internal map itself, so changes made through it change this text, including its
     * equality and hash.
     */
    public Map getValues() {
        return values;
    }

    /**
     * @return the text for the locale, else for its language, else null
     */
    public String getValue(Locale locale) {
        String value = values.get(locale);
        if (value == null) {
            // For example, with only "fr" stored, a lookup for fr_CA misses the exact key and then
            // finds the text under new Locale("fr").
            value = values.get(new Locale(locale.getLanguage()));
        }
        return value;
    }

    public boolean equals(Object o) {
        return o instanceof LocalizedString && values.equals(((LocalizedString)o).values);
    }

    public int hashCode() {
        return values.hashCode();
    }
}
