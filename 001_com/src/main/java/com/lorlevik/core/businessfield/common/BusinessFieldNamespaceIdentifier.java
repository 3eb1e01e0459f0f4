/*
 * Identifies a group of business fields that belongs to one solution and can be written in an
 * external string form.
 */
package com.lorlevik.core.businessfield.common;

public interface BusinessFieldNamespaceIdentifier {
    public static final String ATTRIBUTE_SEPARATOR = "_-_";

    public SolutionIdentifier getSolutionIdentifier();

    public String toExternalForm();
}
