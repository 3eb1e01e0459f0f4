package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.DiscreteSet;
import com.lorlevik.core.meta.common.FormatData;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

/**
 * A string value must have one of the formats in the enforcement data, a DiscreteSet of
 * FormatData patterns (L a letter, D a digit, C a letter or digit, e.g. "LLD-DD"). Values that
 * are not strings are not checked.
 */
public class StringFormatConstraint extends ValueConstraintRule {

    protected boolean isValueValid(Object value, Serializable enforcementData) {
        if (!(value instanceof String)) {
            return true;
        }
        Object[] formats = ((DiscreteSet) enforcementData).getElements();
        for (int i = 0; i < formats.length; i++) {
            if (new FormatData(formats[i].toString()).checkFormat((String) value)) {
                return true;
            }
        }
        return false;
    }

    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        Object[] formats = ((DiscreteSet) enforcementData).getElements();
        for (int i = 0; i < formats.length; i++) {
            constrainable.constrainFormatPattern(formats[i].toString());
        }
    }
}
