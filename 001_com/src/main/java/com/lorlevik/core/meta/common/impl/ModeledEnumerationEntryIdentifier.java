package com.lorlevik.core.meta.common.impl;

import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.EnumerationEntryIdentifier;
import com.lorlevik.core.meta.common.EnumerationIdentifier;

/**
 * Identifies an entry of a modeled enumeration by the enumeration's name and the entry's key. Its
 * external form is "ENUM|enumeration|key" ("ENUM||key" without enumeration), e.g.
 * "ENUM|Color|red"; its string form is the scoped key "Color.red", which EnumeratedSet also
 * accepts as the key of the entry.
 */
public class ModeledEnumerationEntryIdentifier implements EnumerationEntryIdentifier {

    private static final long serialVersionUID = 1L;

    public static final String PROTOCOL = "ENUM";

    private final Enumeration context;
    private final String key;

    /**
     * @param enumeration the name of the enumeration, or null
     */
    public ModeledEnumerationEntryIdentifier(String enumeration, String key) {
        this.context = new Enumeration(enumeration == null || enumeration.length() == 0 ? null : enumeration);
        this.key = key;
    }

    /**
     * @exception IllegalArgumentException when the text is not "ENUM|enumeration|key"
     */
    public ModeledEnumerationEntryIdentifier(String externalForm) {
        this(enumerationOf(externalForm), externalForm.substring(externalForm.indexOf('|', PROTOCOL.length() + 1) + 1));
    }

    private static String enumerationOf(String externalForm) {
        int bar = externalForm.indexOf('|', PROTOCOL.length() + 1);
        if (!externalForm.startsWith(PROTOCOL + "|") || bar < 0) {
            throw new IllegalArgumentException("Bad external form: " + externalForm);
        }
        return externalForm.substring(PROTOCOL.length() + 1, bar);
    }

    public String getKey() {
        return key;
    }

    public EnumerationIdentifier getContext() {
        return context;
    }

    /**
     * An entry descends only from an equal entry.
     */
    public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier) {
        return equals(definitionIdentifier);
    }

    public String toExternalForm() {
        return PROTOCOL + "|" + (context.name == null ? "" : context.name) + "|" + key;
    }

    public boolean equals(Object o) {
        return o instanceof ModeledEnumerationEntryIdentifier && toExternalForm().equals(((ModeledEnumerationEntryIdentifier) o).toExternalForm());
    }

    public int hashCode() {
        return toExternalForm().hashCode();
    }

    public String toString() {
        return context.name == null ? key : context.name + "." + key;
    }

    /**
     * The enumeration of an entry, known by its name (null when the entry has none).
     */
    private static class Enumeration implements EnumerationIdentifier {

        private static final long serialVersionUID = 1L;

        private final String name;

        Enumeration(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier) {
            return equals(definitionIdentifier);
        }

        public String toExternalForm() {
            return PROTOCOL + "|" + (name == null ? "" : name);
        }

        public boolean equals(Object o) {
            return o instanceof Enumeration && toExternalForm().equals(((Enumeration) o).toExternalForm());
        }

        public int hashCode() {
            return toExternalForm().hashCode();
        }
    }
}
