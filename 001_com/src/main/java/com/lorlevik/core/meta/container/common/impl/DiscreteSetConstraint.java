package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DataSet;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * A value must be in the enforcement data, a set of values (a DiscreteSet); the set is the attribute's legal value set.
 */
public class DiscreteSetConstraint extends ValueConstraintRule {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        return ((DataSet) enforcementData).contains(value);
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        constrainable.constrainLegalValueSet((DataSet) enforcementData);
    }
}
