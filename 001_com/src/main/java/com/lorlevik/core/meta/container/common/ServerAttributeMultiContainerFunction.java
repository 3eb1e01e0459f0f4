/*
 * Lets a server-side function fill values for a whole list of containers in one call, keyed either
 * by an attribute type or by an association type, besides the single-container calculate it
 * inherits.
 */
package com.lorlevik.core.meta.container.common;

import java.util.List;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

/**
 * An external function calculated for several containers at once.
 */
public interface ServerAttributeMultiContainerFunction extends ExternalAttributeContainerFunction {

    public void calculate(List containers, AttributeTypeIdentifier attributeTypeIdentifier, AttributeContainerSpec spec);

    public void calculate(List containers, AssociationTypeIdentifier associationTypeIdentifier, AttributeContainerSpec spec);
}
