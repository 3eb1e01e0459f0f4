/*
 * Carries which attribute identifier's content changed in an attribute container; the constructor
 * takes the source as an AttributeContainer, so listeners can cast getSource back to it.
 */
package com.lorlevik.core.meta.container.common;

import java.util.EventObject;

import com.lorlevik.core.meta.common.AttributeIdentifier;

/**
 * A change of the content of a container under an attribute identifier.
 */
public class ContentChangedEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * Final, so every listener that gets the same event reads the same identifier.
     */
    private final AttributeIdentifier attributeIdentifier;

    public ContentChangedEvent(AttributeContainer source, AttributeIdentifier attributeIdentifier) {
        super(source);
        this.attributeIdentifier = attributeIdentifier;
    }

    public AttributeIdentifier getAttributeIdentifier() {
        return attributeIdentifier;
    }
}
