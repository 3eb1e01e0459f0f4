/*
 * Describes an attribute definition by its name within a context type; it is the definition-level
 * counterpart of AttributeIdentifier. Its context can be replaced, trimmed or cut down to the
 * tail. It compares with other attribute types strictly or logically, and also with a logical form
 * string. It creates attribute identifiers for a given type instance, optionally tied to a given
 * instance.
 */
package com.lorlevik.core.meta.common;

/**
 * Identifies an attribute definition in the context of a type.
 */
public interface AttributeTypeIdentifier extends DefinitionIdentifier {

    public TypeIdentifier getContext();

    public TypeIdentifier getRootContext();

    public String getAttributeName();

    public AttributeTypeIdentifier getWithNewContext(TypeIdentifier newContext);

    public AttributeTypeIdentifier getWithTailContext();

    public AttributeTypeIdentifier getWithTrimmedContext(AssociationTypeIdentifier contextOfRelativeRoot);

    public boolean isEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier attributeTypeIdentifier);

    public boolean isLogicallyEquivalentAttributeTypeIdentifier(AttributeTypeIdentifier attributeTypeIdentifier);

    public boolean isLogicallyEquivalent(String logicalForm);

    public String toLogicalForm();

    public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier context);

    public AttributeIdentifier newAttributeIdentifier(TypeInstanceIdentifier context, InstanceIdentifier instance);
}
