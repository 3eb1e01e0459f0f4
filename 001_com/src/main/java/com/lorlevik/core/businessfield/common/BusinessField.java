/*
 * Declares the read-only view of a business field: its name, datatype and qualifier, localized
 * property values, and the namespaces and attribute type identifiers it maps to.
 */
package com.lorlevik.core.businessfield.common;

import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import java.util.Collection;
import java.util.Locale;

import wt.util.WTException;

public interface BusinessField {
    public String getName();

    public Object getPropertyValue(String property, Locale locale, String qualifier);

    public Collection<BusinessFieldNamespaceIdentifier> getNamespaceIdentifiers();

    public String getDatatype();

    public String getDatatypeQualifier();

    public Collection<AttributeTypeIdentifier> getAttributeTypeIdentifiers();

    /**
     * Resolves the attribute type for one namespace, and the checked WTException lets
     * implementations report a failed lookup.
     */
    public AttributeTypeIdentifier getAttributeTypeIdentifier(BusinessFieldNamespaceIdentifier namespaceIdentifier)
            throws WTException;

    public Collection<AttributeTypeIdentifier> getDefinitionAttributeTypeIdentfiers();
}
