package com.lorlevik.core.meta.common;

/**
 * Identifies a definition (a type, an attribute type, an association type, an operation ...).
 */
public interface DefinitionIdentifier extends Identifier {

    /**
     * @return true when this definition is the given one or descends from it
     */
    public boolean isDescendedFrom(DefinitionIdentifier definitionIdentifier);
}
