package com.lorlevik.core.meta.common;

/**
 * An element of the type model: an instance known by its element identifier.
 */
public interface Element {

    /**
     * @return the identifier of the element, or null when it has none yet
     */
    public ElementIdentifier getIdentifier();
}
