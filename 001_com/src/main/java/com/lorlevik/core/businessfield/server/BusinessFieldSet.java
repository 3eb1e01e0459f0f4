/*
 * Groups business fields together with their namespace identifiers and a size, as returned by the
 * BusinessFieldService set lookups.
 */
package com.lorlevik.core.businessfield.server;

import com.lorlevik.core.businessfield.common.BusinessField;
import com.lorlevik.core.businessfield.common.BusinessFieldNamespaceIdentifier;

import java.util.Collection;

public interface BusinessFieldSet {
    public Collection<BusinessField> getBusinessFields();

    public Collection<BusinessFieldNamespaceIdentifier> getNamespaceIdentifiers();

    public int getSize();
}
