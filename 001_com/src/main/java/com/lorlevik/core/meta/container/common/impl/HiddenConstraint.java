/*
 * Affects presentation only: modify marks the constrainable as not visible and reads neither the
 * container, the association nor the enforcement data.
 */
package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * The attribute is not shown. Every value stays valid.
 */
public class HiddenConstraint extends ValueConstraintRule {

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        // No value check is overridden here, so validity is whatever ValueConstraintRule decides.
        constrainable.constrainVisibility();
    }
}
