package com.lorlevik.core.meta.container.common;

/**
 * A function whose value is a Boolean: a criterion on containers.
 */
public interface BooleanAttributeContainerFunction extends AttributeContainerFunction {

    public boolean isValid(AttributeContainer container);
}
