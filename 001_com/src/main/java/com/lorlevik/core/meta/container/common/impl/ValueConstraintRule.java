package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.Constrainable;
import com.lorlevik.core.meta.container.common.ConstraintEnforcementRule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the enforcement rules of this package. A value is valid on add, update and check when
 * isValueValid says so; no value (null) is always valid, and removing a value is always valid.
 * Rules that need more (the other values of the attribute, the current value) override the
 * checks.
 */
abstract class ValueConstraintRule implements ConstraintEnforcementRule {

    public boolean isAddValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || isValueValid(value, enforcementData);
    }

    public boolean isUpdateValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || isValueValid(value, enforcementData);
    }

    public boolean isRemoveValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return true;
    }

    public boolean isValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData) {
        return value == null || isValueValid(value, enforcementData);
    }

    /**
     * Puts nothing into the constrainable; rules with a summary entry override it.
     */
    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData) {
    }

    /**
     * @param value a value, never null
     */
    protected boolean isValueValid(Object value, Serializable enforcementData) {
        return true;
    }

    /**
     * @return the values, other than null, that the container holds for the same attribute under
     *         other identifiers than the given one
     */
    protected static List otherValues(AttributeContainer container, AttributeIdentifier attributeIdentifier) {
        List values = new ArrayList();
        AttributeIdentifier[] identifiers = container.getAttributeIdentifiers((AttributeTypeIdentifier) attributeIdentifier.getDefinitionIdentifier());
        for (int i = 0; i < identifiers.length; i++) {
            Object value = identifiers[i].equals(attributeIdentifier) ? null : container.get(identifiers[i]);
            if (value != null) {
                values.add(value);
            }
        }
        return values;
    }
}
