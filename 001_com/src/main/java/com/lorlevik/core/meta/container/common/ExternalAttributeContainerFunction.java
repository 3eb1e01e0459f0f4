package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

/**
 * A function calculated outside the container (e.g. on the server), which puts its value into the
 * container under the attribute type identifier itself.
 */
public interface ExternalAttributeContainerFunction extends AttributeContainerFunction {

    public void calculate(AttributeContainer container, AttributeTypeIdentifier attributeTypeIdentifier, AttributeContainerSpec spec);
}
