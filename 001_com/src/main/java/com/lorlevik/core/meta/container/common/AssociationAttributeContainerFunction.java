package com.lorlevik.core.meta.container.common;

import com.lorlevik.core.meta.common.AssociationTypeIdentifier;

/**
 * An external function that puts associations (and the attributes of their tails, as the sub-spec
 * asks) into the container.
 */
public interface AssociationAttributeContainerFunction extends ExternalAttributeContainerFunction {

    public void calculate(AttributeContainer container, AssociationTypeIdentifier associationTypeIdentifier, AttributeContainerSpec spec);
}
