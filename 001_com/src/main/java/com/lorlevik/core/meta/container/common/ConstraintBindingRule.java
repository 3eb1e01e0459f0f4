/*
 * Declares four overloads of appliesTo. Each tests, against the rule's binding data, one of these
 * targets: an attribute in a container, an attribute type within an association, a type instance,
 * or an attribute type alone.
 */
package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * Says, from its binding data, which attribute values a constraint applies to.
 */
public interface ConstraintBindingRule {

    public boolean appliesTo(AttributeContainer container, AttributeIdentifier attributeIdentifier, Serializable bindingData);

    public boolean appliesTo(AttributeContainer container, AssociationIdentifier association, AttributeTypeIdentifier attributeTypeIdentifier,
            Serializable bindingData);

    public boolean appliesTo(TypeInstanceIdentifier typeInstance, Serializable bindingData);

    public boolean appliesTo(AttributeTypeIdentifier attributeTypeIdentifier, Serializable bindingData);
}
