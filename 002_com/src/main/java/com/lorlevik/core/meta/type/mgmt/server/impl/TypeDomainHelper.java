package com.lorlevik.core.meta.type.mgmt.server.impl;

import com.lorlevik.core.meta.common.DefinitionIdentifier;
import com.lorlevik.core.meta.common.ElementIdentifier;
import com.lorlevik.core.meta.common.InstanceIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;

import java.io.IOException;

import wt.inf.container.WTContainerHelper;
import wt.util.WTException;
import wt.util.WTProperties;

/**
 * The domains of the type model: the namespace that prefixes the internal names of the types
 * created in a container ("&lt;domain&gt;.&lt;name&gt;"). One domain serves every container here: the
 * setting <code>com.lorlevik.core.meta.type.mgmt.defaultDomain</code> of wt.properties, "local"
 * when unset.
 */
public class TypeDomainHelper {

    private TypeDomainHelper() {
    }

    /** The identifier of the default container, the exchange container. */
    public static TypeInstanceIdentifier getDefaultContainerIdentifier() throws WTException {
        return new ContainerIdentifier(WTContainerHelper.service.getExchangeRef().getName());
    }

    /** The domain of the container's types. */
    public static String getDomain(TypeInstanceIdentifier container) throws WTException {
        try {
            return WTProperties.getLocalProperties().getProperty("com.lorlevik.core.meta.type.mgmt.defaultDomain", "local");
        } catch (IOException e) {
            throw new WTException(e);
        }
    }

    /** A container, identified by its name. */
    static final class ContainerIdentifier implements TypeInstanceIdentifier {

        private static final long serialVersionUID = 1L;
        private final String name;

        ContainerIdentifier(String name) {
            this.name = name;
        }

        public String toExternalForm() {
            return "container:" + name;
        }

        public String getPersistenceIdentifier() {
            return name;
        }

        public boolean isEquivalentTypeInstanceIdentifier(TypeInstanceIdentifier other) {
            return other != null && toExternalForm().equals(other.toExternalForm());
        }

        public DefinitionIdentifier getDefinitionIdentifier() {
            return null;
        }

        public InstanceIdentifier getInstanceIdentifier() {
            return null;
        }

        public boolean isInitialized() {
            return true;
        }

        public boolean isInstanceOf(DefinitionIdentifier definitionIdentifier) {
            return false;
        }

        public int compareFreshness(ElementIdentifier elementIdentifier) {
            return 0;
        }

        public String getInstanceDataExternalForm() {
            return toExternalForm();
        }
    }
}
