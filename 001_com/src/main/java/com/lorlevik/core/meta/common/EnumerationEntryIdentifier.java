package com.lorlevik.core.meta.common;

/**
 * Identifies an entry of an enumeration by its key.
 */
public interface EnumerationEntryIdentifier extends DefinitionIdentifier {

    public String getKey();

    public EnumerationIdentifier getContext();
}
