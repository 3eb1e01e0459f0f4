/*
 * Identifies one business field by its name within a namespace, and gives it an external string
 * form.
 */
package com.lorlevik.core.businessfield.server;

import com.lorlevik.core.businessfield.common.BusinessFieldNamespaceIdentifier;

public interface BusinessFieldIdentifier {
    public String getName();

    public BusinessFieldNamespaceIdentifier getNamespaceIdentifier();

    public String toExternalForm();
}
