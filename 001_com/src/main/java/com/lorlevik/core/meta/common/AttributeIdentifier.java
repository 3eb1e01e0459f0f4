/*
 * Identifies one attribute value through the type instance it belongs to. Its methods return the
 * same attribute moved onto a new, trimmed or tail context, and compare attributes by equivalence
 * rather than identity.
 */
package com.lorlevik.core.meta.common;

/**
 * Identifies one value of an attribute of a type instance.
 */
public interface AttributeIdentifier extends ElementIdentifier {

    public TypeInstanceIdentifier getContext();

    public TypeInstanceIdentifier getRootContext();

    public AttributeIdentifier getWithNewContext(TypeInstanceIdentifier newContext);

    public AttributeIdentifier getWithTrimmedContext(AssociationIdentifier contextOfRelativeRoot);

    public AttributeIdentifier getWithTailContext();

    public boolean isEquivalentAttributeIdentifier(AttributeIdentifier attributeIdentifier);
}
