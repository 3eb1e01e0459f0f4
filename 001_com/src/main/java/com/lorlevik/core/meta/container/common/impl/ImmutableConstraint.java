package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * The value cannot be changed once set: an update must keep the current value, and the value
 * cannot be removed. Setting a value where there is none is valid.
 */
public class ImmutableConstraint extends ValueConstraintRule {

    public boolean isUpdateValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        Object current = container.get(attributeIdentifier);
        return current == null || current.equals(value);
    }

    public boolean isRemoveValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return false;
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        constrainable.constrainEditability();
    }
}
