package com.lorlevik.core.meta.common;

/**
 * Identifies an enumeration (the context of its entries).
 */
public interface EnumerationIdentifier extends DefinitionIdentifier {

    public String getName();
}
