package com.lorlevik.core.meta.container.common;

/**
 * A function that has an inverse.
 */
public interface InvertableAttributeContainerFunction extends AttributeContainerFunction {

    public AttributeContainerFunction getInverse();
}
