package com.lorlevik.core.meta.common;

/**
 * Identifies an instance (the instance part of an element identifier).
 */
public interface InstanceIdentifier extends Identifier {

    public boolean isInitialized();

    /**
     * @return negative, zero or positive when this instance is older, as fresh as, or fresher than the other
     * @exception ComparisonImpossibleException when the two cannot be compared
     */
    public int compareFreshness(InstanceIdentifier instanceIdentifier) throws ComparisonImpossibleException;
}
