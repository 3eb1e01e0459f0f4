package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AnalogSet;
import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;

import java.io.Serializable;

import wt.util.range.Range;
import wt.util.range.RangeException;

/**
 * The attribute holds at most one value: a value is refused while the container holds another
 * value of the attribute. Replacing the value is valid.
 */
public class SingleValuedConstraint extends ValueConstraintRule {

    public boolean isAddValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || otherValues(container, attributeIdentifier).isEmpty();
    }

    public boolean isValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || otherValues(container, attributeIdentifier).isEmpty();
    }

    /**
     * The attribute holds no or one value (cardinality [0..1]).
     */
    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        try {
            constrainable.constrainCardinality(new AnalogSet(Range.newParameterized(Integer.valueOf(0), true, Integer.valueOf(1), true)));
        } catch (RangeException e) {
            throw new IllegalStateException(e);
        }
    }
}
