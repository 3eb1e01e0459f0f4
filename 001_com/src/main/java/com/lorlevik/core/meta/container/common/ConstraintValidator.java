package com.lorlevik.core.meta.container.common;

/**
 * Checks changes of a container's content against its constraints.
 */
public interface ConstraintValidator {
}
