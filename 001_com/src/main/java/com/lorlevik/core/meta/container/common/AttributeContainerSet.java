package com.lorlevik.core.meta.container.common;

/**
 * A set of attribute containers, given by a criterion.
 */
public interface AttributeContainerSet {

    public boolean contains(AttributeContainer container);

    public AttributeContainerSet getInverse();

    public AttributeContainerSet getIntersection(AttributeContainerSet set);

    public AttributeContainerSet getUnion(AttributeContainerSet set);
}
