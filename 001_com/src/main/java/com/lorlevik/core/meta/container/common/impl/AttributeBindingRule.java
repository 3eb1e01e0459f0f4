package com.lorlevik.core.meta.container.common.impl;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainer;
import com.lorlevik.core.meta.container.common.ConstraintBindingRule;

import java.io.Serializable;

/**
 * Binds a constraint to the attribute its binding data names: the constraint applies to the values
 * of every attribute of that name (e.g. "weight"), and to no type instance as a whole.
 */
public class AttributeBindingRule implements ConstraintBindingRule {

    public boolean appliesTo(AttributeContainer container, AttributeIdentifier attributeIdentifier, Serializable bindingData) {
        return appliesTo((AttributeTypeIdentifier) attributeIdentifier.getDefinitionIdentifier(), bindingData);
    }

    public boolean appliesTo(AttributeContainer container, AssociationIdentifier association, AttributeTypeIdentifier attributeTypeIdentifier,
            Serializable bindingData) {
        return appliesTo(attributeTypeIdentifier, bindingData);
    }

    public boolean appliesTo(TypeInstanceIdentifier typeInstance, Serializable bindingData) {
        return false;
    }

    public boolean appliesTo(AttributeTypeIdentifier attributeTypeIdentifier, Serializable bindingData) {
        return attributeTypeIdentifier != null && attributeTypeIdentifier.getAttributeName().equals(bindingData);
    }
}
