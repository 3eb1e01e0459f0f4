package com.lorlevik.core.meta.common;

/**
 * A definition of the type model, known by its identifier.
 */
public interface Definition {

    public DefinitionIdentifier getIdentifier();
}
