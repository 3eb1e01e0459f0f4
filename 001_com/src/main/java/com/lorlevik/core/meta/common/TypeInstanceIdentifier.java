package com.lorlevik.core.meta.common;

/**
 * Identifies an instance of a type.
 */
public interface TypeInstanceIdentifier extends ElementIdentifier {

    public boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier typeInstanceIdentifier);

    public String getPersistenceIdentifier();
}
