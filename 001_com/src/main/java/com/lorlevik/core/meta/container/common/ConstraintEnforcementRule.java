package com.lorlevik.core.meta.container.common;

import java.io.Serializable;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

/**
 * Checks attribute values against a constraint, given its enforcement data.
 */
public interface ConstraintEnforcementRule {

    public boolean isAddValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData);

    public boolean isUpdateValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData);

    public boolean isRemoveValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData);

    public boolean isValid(AttributeContainer container, AttributeIdentifier attributeIdentifier, Object value, Serializable enforcementData);

    /**
     * Puts what the constraint means for the attribute into the constrainable (e.g. its summary).
     */
    public void modify(Constrainable constrainable, AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, Serializable enforcementData);
}
