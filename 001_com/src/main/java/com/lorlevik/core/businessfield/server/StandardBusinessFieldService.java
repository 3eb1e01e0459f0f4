/*
 * Keeps business fields in memory in a two-level map, from namespace external form to field name
 * to field. The map is filled only by createNonPersistedBusinessField, which always files fields
 * under the ad-hoc namespace. Lookups by one namespace, by a collection of namespaces or by
 * identifier read that map. Each method that touches the map is synchronized on the singleton.
 * getBusinessFields reuses getBusinessFieldSet and filters by name. Ad-hoc fields carry datatype,
 * precision and enumeration values, and map to no attribute type.
 */
package com.lorlevik.core.businessfield.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.lorlevik.core.businessfield.common.BusinessField;
import com.lorlevik.core.businessfield.common.BusinessFieldNamespaceIdentifier;
import com.lorlevik.core.businessfield.common.BusinessFieldService;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;

import wt.util.WTException;

/**
 * The business field service of this application. Fields are held in memory (there is no
 * business field table): createNonPersistedBusinessField makes an ad-hoc field, which the lookups
 * then find for as long as the program runs.
 */
public class StandardBusinessFieldService implements BusinessFieldService {

    /**
     * The field map lives in this single instance, so every caller of getInstance sees the same
     * fields.
     */
    private static final StandardBusinessFieldService INSTANCE = new StandardBusinessFieldService();

    /** namespace external form -> field name -> field */
    private final Map<String, Map<String, BusinessField>> fields = new HashMap<String, Map<String, BusinessField>>();

    public static StandardBusinessFieldService getInstance() {
        return INSTANCE;
    }

    public synchronized BusinessFieldSet getBusinessFieldSet(BusinessFieldNamespaceIdentifier namespaceIdentifier) throws WTException {
        // The lock is reentrant, so the nested synchronized call on the same instance does not
        // block.
        return getBusinessFieldSet(Collections.singletonList(namespaceIdentifier));
    }

    public synchronized BusinessFieldSet getBusinessFieldSet(Collection<BusinessFieldNamespaceIdentifier> namespaceIdentifiers)
            throws WTException {
        final List<BusinessField> found = new ArrayList<BusinessField>();
        // The LinkedHashSet drops repeated namespaces, so a namespace named twice adds its fields
        // only once, and it keeps the caller's order. Namespaces that hold no fields are still
        // returned by getNamespaceIdentifiers.
        final Collection<BusinessFieldNamespaceIdentifier> namespaces = new LinkedHashSet<BusinessFieldNamespaceIdentifier>(namespaceIdentifiers);
        for (BusinessFieldNamespaceIdentifier ns : namespaces) {
            // Looked up by external form, so any namespace identifier with the same string finds
            // the same fields; an unknown namespace adds nothing.
            Map<String, BusinessField> byName = fields.get(ns.toExternalForm());
            if (byName != null) {
                found.addAll(byName.values());
            }
        }
        // The returned set holds a list filled under the lock, so fields created later do not show
        // up in it.
        return new BusinessFieldSet() {
            public Collection<BusinessField> getBusinessFields() {
                return found;
            }

            public Collection<BusinessFieldNamespaceIdentifier> getNamespaceIdentifiers() {
                return namespaces;
            }

            public int getSize() {
                return found.size();
            }
        };
    }

    /**
     * @return the field, or null when there is none
     */
    public synchronized BusinessField getBusinessField(BusinessFieldIdentifier businessFieldIdentifier) throws WTException {
        // Gives null both when the namespace has no fields and when the name is absent from it.
        Map<String, BusinessField> byName = fields.get(businessFieldIdentifier.getNamespaceIdentifier().toExternalForm());
        return byName == null ? null : byName.get(businessFieldIdentifier.getName());
    }

    /**
     * @return the fields of the namespace whose name contains the substring (all for null)
     */
    public synchronized Collection<BusinessField> getBusinessFields(BusinessFieldNamespaceIdentifier namespaceIdentifier,
            String businessFieldNameSubstring, Object objectOfNamespace) throws WTException {
        List<BusinessField> result = new ArrayList<BusinessField>();
        for (BusinessField field : getBusinessFieldSet(namespaceIdentifier).getBusinessFields()) {
            // The match is case-sensitive: "wei" matches "weight" but not "Weight". An empty
            // substring, like null, matches every field.
            if (businessFieldNameSubstring == null || field.getName().contains(businessFieldNameSubstring)) {
                result.add(field);
            }
        }
        return result;
    }

    public synchronized BusinessField createNonPersistedBusinessField(String businessFieldName, String businessFieldDatatype,
            String businessFieldDatatypePrecision, List<String> enumerationValues) {
        // Built from the shared AD_HOC_NAMESPACE constant, so its external form matches the
        // factory's ad-hoc namespace and lookups through either one find these fields.
        BusinessFieldNamespaceIdentifier adHoc = new StandardBusinessFieldIdFactory.StandardBusinessFieldNamespaceIdentifier(
                StandardBusinessFieldIdFactory.AD_HOC_NAMESPACE);
        BusinessField field = new AdHocBusinessField(businessFieldName, adHoc, businessFieldDatatype, businessFieldDatatypePrecision,
                enumerationValues);
        // The inner map is created on first use; LinkedHashMap keeps creation order, which is the
        // order in which field sets list the fields.
        Map<String, BusinessField> byName = fields.get(adHoc.toExternalForm());
        if (byName == null) {
            byName = new LinkedHashMap<String, BusinessField>();
            fields.put(adHoc.toExternalForm(), byName);
        }
        // Creating a field under a name that already exists replaces the earlier field but keeps
        // the first position in the order.
        byName.put(businessFieldName, field);
        return field;
    }

    /**
     * A field of no type: its datatype, precision and legal values; it maps to no attribute.
     * Its properties are "enumerationValues" (the list given) and "precision".
     */
    static final class AdHocBusinessField implements BusinessField, java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final BusinessFieldNamespaceIdentifier namespace;
        private final String datatype;
        private final String precision;
        private final List<String> enumerationValues;

        AdHocBusinessField(String name, BusinessFieldNamespaceIdentifier namespace, String datatype, String precision,
                List<String> enumerationValues) {
            this.name = name;
            this.namespace = namespace;
            this.datatype = datatype;
            this.precision = precision;
            // Copying the list means later changes to the caller's list leave the field unchanged;
            // null becomes an immutable empty list.
            this.enumerationValues = enumerationValues == null ? Collections.<String>emptyList() : new ArrayList<String>(enumerationValues);
        }

        public String getName() {
            return name;
        }

        /**
         * Locale and qualifier are ignored; any property other than the two named ones gives null.
         */
        public Object getPropertyValue(String property, Locale locale, String qualifier) {
            if ("enumerationValues".equals(property)) {
                return enumerationValues;
            }
            return "precision".equals(property) ? precision : null;
        }

        public Collection<BusinessFieldNamespaceIdentifier> getNamespaceIdentifiers() {
            return Collections.singletonList(namespace);
        }

        public String getDatatype() {
            return datatype;
        }

        public String getDatatypeQualifier() {
            // The precision string doubles as the datatype qualifier.
            return precision;
        }

        public Collection<AttributeTypeIdentifier> getAttributeTypeIdentifiers() {
            return Collections.emptyList();
        }

        public AttributeTypeIdentifier getAttributeTypeIdentifier(BusinessFieldNamespaceIdentifier namespaceIdentifier) throws WTException {
            // An ad-hoc field has no attribute in any namespace, so this call always fails.
            throw new WTException("The ad-hoc business field " + name + " maps to no attribute");
        }

        public Collection<AttributeTypeIdentifier> getDefinitionAttributeTypeIdentfiers() {
            return Collections.emptyList();
        }
    }
}
