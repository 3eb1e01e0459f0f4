package com.lorlevik.core.meta.container.common;

/**
 * Marks a function that can only be calculated on the server.
 */
public interface ServerAttributeContainerFunction extends AttributeContainerFunction {
}
