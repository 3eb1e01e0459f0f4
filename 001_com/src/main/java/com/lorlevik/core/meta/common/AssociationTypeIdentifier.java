package com.lorlevik.core.meta.common;

/**
 * Identifies an association definition: an attribute of its context type whose value is an
 * instance of its data type; it is also a type (the association type).
 */
public interface AssociationTypeIdentifier extends AttributeTypeIdentifier, TypeIdentifier {

    public TypeIdentifier getDataType();

    public AssociationTypeIdentifier getInverse();

    /**
     * @return the inverse as seen from the given association type
     */
    public AssociationTypeIdentifier getInverse(AssociationTypeIdentifier associationTypeIdentifier);

    /**
     * @return this identifier's context with the given association type cut off its root
     */
    public TypeIdentifier trim(AssociationTypeIdentifier associationTypeIdentifier);

    public AttributeTypeIdentifier concatenate(AttributeTypeIdentifier attributeTypeIdentifier) throws IllegalFormatException;

    public TypeIdentifier getTail();

    public AssociationTypeIdentifier replaceTail(TypeIdentifier tail);

    public String getRole();

    public boolean isNavigable();

    public AttributeTypeIdentifier merge(AttributeTypeIdentifier attributeTypeIdentifier) throws IllegalFormatException;

    public AssociationIdentifier newAssociationIdentifier(TypeInstanceIdentifier context,
            TypeInstanceIdentifier associationInstance) throws IllegalFormatException;
}
