/*
 * Declares how business field and namespace identifiers are obtained, either for an attribute of a
 * type or for an ad hoc field. Callers reach the implementation through
 * BusinessFieldIdFactoryHelper.FACTORY.
 */
package com.lorlevik.core.businessfield.common;

import com.lorlevik.core.businessfield.server.BusinessFieldIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;

import wt.util.WTException;

public interface BusinessFieldIdFactory {
    public BusinessFieldIdentifier getBusinessFieldIdentifier(String name,
            BusinessFieldNamespaceIdentifier namespaceIdentifier) throws WTException;

    /**
     * The two overloads take the type either as a qualified name string or as a TypeIdentifier,
     * and every method here may throw WTException.
     */
    public BusinessFieldIdentifier getTypeBusinessFieldIdentifier(String attributeName, String qualifiedTypeName)
            throws WTException;

    public BusinessFieldIdentifier getTypeBusinessFieldIdentifier(String attributeName, TypeIdentifier typeIdentifier)
            throws WTException;

    public BusinessFieldIdentifier getAdHocBusinessFieldIdentifier(String name) throws WTException;

    public BusinessFieldNamespaceIdentifier getTypeBusinessFieldNamespaceIdentifier(String qualifiedTypeName)
            throws WTException;

    public BusinessFieldNamespaceIdentifier getAdHocBusinessFieldNamespaceIdentifier() throws WTException;
}
