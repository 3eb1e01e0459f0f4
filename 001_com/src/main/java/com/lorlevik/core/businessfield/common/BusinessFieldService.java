/*
 * Declares lookups of business fields by identifier, by one or several namespaces, or by a name
 * substring, plus the creation of fields that are not persisted. The implementation is reached
 * through BusinessFieldServiceHelper.SERVICE.
 */
package com.lorlevik.core.businessfield.common;

import com.lorlevik.core.businessfield.server.BusinessFieldIdentifier;
import com.lorlevik.core.businessfield.server.BusinessFieldSet;

import java.util.Collection;
import java.util.List;

import wt.util.WTException;

public interface BusinessFieldService {
    public BusinessFieldSet getBusinessFieldSet(BusinessFieldNamespaceIdentifier namespaceIdentifier)
            throws WTException;

    public BusinessFieldSet getBusinessFieldSet(Collection<BusinessFieldNamespaceIdentifier> namespaceIdentifiers)
            throws WTException;

    public BusinessField getBusinessField(BusinessFieldIdentifier businessFieldIdentifier) throws WTException;

    public Collection<BusinessField> getBusinessFields(BusinessFieldNamespaceIdentifier namespaceIdentifier,
            String businessFieldNameSubstring, Object objectOfNamespace) throws WTException;

    /**
     * Unlike the other methods, this one declares no WTException, so implementations cannot throw
     * that checked exception here.
     */
    public BusinessField createNonPersistedBusinessField(String businessFieldName, String businessFieldDatatype,
            String businessFieldDatatypePrecision, List<String> enumerationValues);
}
