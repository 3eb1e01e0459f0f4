package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DataSet;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * The length in characters of a string value must be in the enforcement data, a set of Long
 * lengths (an AnalogSet). Values that are not strings are not checked.
 */
public class StringLengthConstraint extends ValueConstraintRule {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        return !(value instanceof String) || ((DataSet) enforcementData).contains(Long.valueOf(((String) value).length()));
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        constrainable.constrainStringLength((DataSet) enforcementData);
    }
}
