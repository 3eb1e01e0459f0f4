package wt.util.xml.jaxp;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Hands out new JAXP factories, namespace aware, to be configured by the caller.
 */
public class JAXPFactories {

    public JAXPFactories() {
    }

    /** A new namespace-aware DocumentBuilderFactory. */
    public DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }
}
