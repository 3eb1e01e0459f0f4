package com.lorlevik.core.meta.common;

/**
 * Identifies an association between two type instances; it is both an attribute of its context
 * and a type instance (the association instance).
 */
public interface AssociationIdentifier extends AttributeIdentifier, TypeInstanceIdentifier {

    public TypeInstanceIdentifier getTail();

    public AssociationIdentifier getInverse();

    /**
     * @return the inverse within the given context, towards the target association type, at the given distance
     */
    public AssociationIdentifier getInverse(AssociationIdentifier context, AssociationTypeIdentifier target, int distance);

    /**
     * @return this identifier's context with the given association cut off its root
     */
    public TypeInstanceIdentifier trim(AssociationIdentifier association);

    /**
     * @return the attribute reached through this association followed by the given attribute
     */
    public AttributeIdentifier concatenate(AttributeIdentifier attributeIdentifier) throws IllegalFormatException;

    public AttributeIdentifier merge(AttributeIdentifier attributeIdentifier) throws IllegalFormatException;
}
