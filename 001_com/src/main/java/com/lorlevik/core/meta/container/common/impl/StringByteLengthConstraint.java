package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DataSet;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The length in bytes (UTF-8) of a string value must be in the enforcement data, a set of Long
 * lengths (an AnalogSet). Values that are not strings are not checked.
 */
public class StringByteLengthConstraint extends ValueConstraintRule {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        return !(value instanceof String)
                || ((DataSet) enforcementData).contains(Long.valueOf(((String) value).getBytes(StandardCharsets.UTF_8).length));
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        constrainable.constrainStringByteLength((DataSet) enforcementData);
    }
}
