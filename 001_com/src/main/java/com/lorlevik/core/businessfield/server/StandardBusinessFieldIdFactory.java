/*
 * Builds business field identifiers as immutable pairs of a field name and a namespace, and hands
 * out one shared factory through getInstance. The type and ad-hoc methods all end in
 * getBusinessFieldIdentifier, which rejects a null name or namespace with WTException. Namespace
 * objects are made fresh on each call, so two identifiers match only through equals, never by
 * reference. Both nested types base equality and hashing on their external form, so they match any
 * identifier of the same interface whose toExternalForm returns the same string. Namespace
 * identifiers always report the WINDCHILL solution.
 */
package com.lorlevik.core.businessfield.server;

import com.lorlevik.core.businessfield.common.BusinessFieldIdFactory;
import com.lorlevik.core.businessfield.common.BusinessFieldNamespaceIdentifier;
import com.lorlevik.core.businessfield.common.SolutionIdentifier;
import com.lorlevik.core.meta.common.TypeIdentifier;

import wt.util.WTException;

/**
 * Makes business field identifiers: a field name in a namespace. A type's namespace is named
 * "type|" and the qualified type name; the ad-hoc namespace holds fields that belong to no type.
 */
public class StandardBusinessFieldIdFactory implements BusinessFieldIdFactory {

    /**
     * Eager singleton; the factory holds no mutable state, so one instance can be shared across
     * threads.
     */
    private static final StandardBusinessFieldIdFactory INSTANCE = new StandardBusinessFieldIdFactory();

    /**
     * Joined directly to the qualified type name, so "x.y.Part" becomes the namespace
     * "type|x.y.Part".
     */
    static final String TYPE_NAMESPACE_PREFIX = "type|";
    /**
     * Package-private because StandardBusinessFieldService builds its ad-hoc namespace from this
     * same string; changing it changes where ad-hoc fields are stored and found.
     */
    static final String AD_HOC_NAMESPACE = "adhoc";

    public static StandardBusinessFieldIdFactory getInstance() {
        return INSTANCE;
    }

    public BusinessFieldIdentifier getBusinessFieldIdentifier(String name, BusinessFieldNamespaceIdentifier namespaceIdentifier)
            throws WTException {
        // Only null is refused here; an empty name passes and yields an identifier.
        if (name == null || namespaceIdentifier == null) {
            throw new WTException("A business field identifier needs a name and a namespace");
        }
        return new StandardBusinessFieldIdentifier(name, namespaceIdentifier);
    }

    public BusinessFieldIdentifier getTypeBusinessFieldIdentifier(String attributeName, String qualifiedTypeName) throws WTException {
        return getBusinessFieldIdentifier(attributeName, getTypeBusinessFieldNamespaceIdentifier(qualifiedTypeName));
    }

    public BusinessFieldIdentifier getTypeBusinessFieldIdentifier(String attributeName, TypeIdentifier typeIdentifier) throws WTException {
        // A null typeIdentifier throws NullPointerException here, before any WTException check is
        // reached.
        return getTypeBusinessFieldIdentifier(attributeName, typeIdentifier.getTypename());
    }

    public BusinessFieldIdentifier getAdHocBusinessFieldIdentifier(String name) throws WTException {
        return getBusinessFieldIdentifier(name, getAdHocBusinessFieldNamespaceIdentifier());
    }

    public BusinessFieldNamespaceIdentifier getTypeBusinessFieldNamespaceIdentifier(String qualifiedTypeName) throws WTException {
        // Unlike field names, an empty type name is refused, since it would leave the bare prefix
        // "type|" as the namespace.
        if (qualifiedTypeName == null || qualifiedTypeName.length() == 0) {
            throw new WTException("A type namespace needs a type name");
        }
        return new StandardBusinessFieldNamespaceIdentifier(TYPE_NAMESPACE_PREFIX + qualifiedTypeName);
    }

    public BusinessFieldNamespaceIdentifier getAdHocBusinessFieldNamespaceIdentifier() throws WTException {
        return new StandardBusinessFieldNamespaceIdentifier(AD_HOC_NAMESPACE);
    }

    /** A namespace of business fields, known by its name. */
    static final class StandardBusinessFieldNamespaceIdentifier implements BusinessFieldNamespaceIdentifier, java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;

        StandardBusinessFieldNamespaceIdentifier(String name) {
            this.name = name;
        }

        public SolutionIdentifier getSolutionIdentifier() {
            return SolutionIdentifier.WINDCHILL;
        }

        public String toExternalForm() {
            return name;
        }

        public boolean equals(Object o) {
            // Accepts any BusinessFieldNamespaceIdentifier with the same external form, not only
            // this class; hashCode hashes the same string, so the two stay consistent.
            return o instanceof BusinessFieldNamespaceIdentifier && name.equals(((BusinessFieldNamespaceIdentifier) o).toExternalForm());
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }

    /** A business field's name in its namespace; the external form joins them with ATTRIBUTE_SEPARATOR. */
    static final class StandardBusinessFieldIdentifier implements BusinessFieldIdentifier, java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final String name;
        private final BusinessFieldNamespaceIdentifier namespace;

        StandardBusinessFieldIdentifier(String name, BusinessFieldNamespaceIdentifier namespace) {
            this.name = name;
            this.namespace = namespace;
        }

        public String getName() {
            return name;
        }

        public BusinessFieldNamespaceIdentifier getNamespaceIdentifier() {
            return namespace;
        }

        public String toExternalForm() {
            // For example, field "weight" in the ad-hoc namespace gives "adhoc", then
            // ATTRIBUTE_SEPARATOR, then "weight".
            return namespace.toExternalForm() + BusinessFieldNamespaceIdentifier.ATTRIBUTE_SEPARATOR + name;
        }

        public boolean equals(Object o) {
            return o instanceof BusinessFieldIdentifier && toExternalForm().equals(((BusinessFieldIdentifier) o).toExternalForm());
        }

        public int hashCode() {
            // The external form is rebuilt on every call, which keeps the hash in step with
            // equals.
            return toExternalForm().hashCode();
        }

        public String toString() {
            return toExternalForm();
        }
    }
}
