/*
 * Enforces that an attribute has a value. Additions, updates and checks refuse null and the empty
 * string. A removal is allowed only while another non-null value of the same attribute remains,
 * and modify records a minimum cardinality of one.
 */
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
 * The attribute must have a value: null and the empty string are refused, and a value can be
 * removed only while another value of the attribute remains.
 */
public class ValueRequiredConstraint extends ValueConstraintRule {

    public boolean isAddValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        // Only the empty String is refused; a blank text such as " " passes.
        return value != null && !"".equals(value);
    }

    public boolean isUpdateValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value != null && !"".equals(value);
    }

    public boolean isRemoveValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        // otherValues skips the identifier being removed and null values, so with values under two
        // identifiers a removal passes, and with only one it fails.
        return !otherValues(container, attributeIdentifier).isEmpty();
    }

    public boolean isValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value != null && !"".equals(value);
    }

    /**
     * The attribute holds at least one value (cardinality [1..)).
     */
    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
        try {
            // Lower bound 1 inclusive and no upper bound: one or more values.
            constrainable.constrainCardinality(new AnalogSet(Range.newParameterized(Integer.valueOf(1), true, null, false)));
        } catch (RangeException e) {
            // The checked RangeException is rethrown unchecked, because modify declares none.
            throw new IllegalStateException(e);
        }
    }
}
