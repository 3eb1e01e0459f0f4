package wt.util.xml.xpath;

import javax.xml.xpath.XPathExpressionException;

/**
 * Makes {@link XPath} evaluators, by default over the platform's JAXP XPath implementation.
 * A subclass named to {@link #createNewFactoryInstance(String)} may make them otherwise.
 */
public class XPathFactory {
    private final javax.xml.xpath.XPathFactory jaxpFactory = javax.xml.xpath.XPathFactory.newDefaultInstance();

    protected XPathFactory() {
    }

    /** A factory over the platform's XPath implementation. */
    public static XPathFactory createNewFactoryInstance() {
        return new XPathFactory();
    }

    /**
     * A new instance of the named factory class, which must be this class or a subclass of it
     * with a no-argument constructor.
     * @throws Exception if the class cannot be loaded or instantiated, or is no XPathFactory
     */
    public static XPathFactory createNewFactoryInstance(String className) throws Exception {
        return Class.forName(className).asSubclass(XPathFactory.class).getDeclaredConstructor().newInstance();
    }

    /**
     * Compiles the expression.
     * @throws XPathException if it is no valid XPath expression
     */
    public XPath newXPath(String path) throws XPathException {
        try {
            return new XPath(path, jaxpFactory.newXPath().compile(path));
        } catch (XPathExpressionException e) {
            throw new XPathException(path + ": " + e.getMessage());
        }
    }
}
