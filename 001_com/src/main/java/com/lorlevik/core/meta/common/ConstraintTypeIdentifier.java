package com.lorlevik.core.meta.common;

/**
 * Identifies a kind of constraint.
 */
public interface ConstraintTypeIdentifier extends DefinitionIdentifier {
}
