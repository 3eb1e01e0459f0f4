package com.lorlevik.core.meta.container.common;

import java.util.HashMap;

import com.lorlevik.core.meta.common.AssociationIdentifier;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.ConstraintIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

/**
 * The constraints on the attributes of a container, each under its constraint identifier with its
 * data and state, enabled or disabled.
 */
public interface ConstraintContainer {

    public ConstraintData get(ConstraintIdentifier identifier);

    public State getState(ConstraintIdentifier identifier);

    /**
     * @param enabledState which constraints: enabled, disabled or all
     */
    public ConstraintIdentifier[] getConstraintIdentifiersByState(State state, int enabledState);

    /**
     * @return the constraints whose binding rule applies to the attribute in the container
     */
    public ConstraintIdentifier[] getConstraintIdentifiers(AttributeContainer container, AttributeIdentifier attributeIdentifier, int enabledState);

    public ConstraintIdentifier[] getConstraintIdentifiers(AttributeContainer container, AssociationIdentifier association,
            AttributeTypeIdentifier attributeTypeIdentifier, int enabledState);

    public DescriptorContainer getDescriptorContainer();

    public void merge(ConstraintContainer container);

    /**
     * @return the constraints that apply to the type instance
     */
    public ConstraintContainer extract(TypeInstanceIdentifier typeInstance);

    /**
     * @param map old attribute identifier -> new attribute identifier
     */
    public ConstraintContainer cloneWithNewAttributeIdentifier(HashMap map, AssociationIdentifier association);

    public Object clone();
}
