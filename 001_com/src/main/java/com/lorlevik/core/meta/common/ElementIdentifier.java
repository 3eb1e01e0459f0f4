/*
 * Pairs a definition identifier with an instance identifier to name one element of the type model.
 * Comparing the freshness of two elements may throw the unchecked ComparisonImpossibleException.
 */
package com.lorlevik.core.meta.common;

/**
 * Identifies an element: an instance of a definition.
 */
public interface ElementIdentifier extends Identifier {

    public DefinitionIdentifier getDefinitionIdentifier();

    public InstanceIdentifier getInstanceIdentifier();

    public boolean isInitialized();

    public boolean isInstanceOf(DefinitionIdentifier definitionIdentifier);

    public int compareFreshness(ElementIdentifier elementIdentifier) throws ComparisonImpossibleException;

    public String getInstanceDataExternalForm();
}
