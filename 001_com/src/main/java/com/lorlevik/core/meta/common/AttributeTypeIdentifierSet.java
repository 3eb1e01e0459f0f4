package com.lorlevik.core.meta.common;

import java.util.LinkedHashSet;

/**
 * A set of attribute type identifiers; its toString() gives "[a, b]".
 */
public class AttributeTypeIdentifierSet extends LinkedHashSet {

    private static final long serialVersionUID = 1L;

    public AttributeTypeIdentifierSet() {
        super();
    }
}
