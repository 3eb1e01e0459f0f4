package wt.util.xml.xpath;

/**
 * An XPath expression could not be compiled or evaluated, or its result was not of the type
 * asked for.
 */
public class XPathException extends Exception {
    private static final long serialVersionUID = 1L;

    public XPathException(String message) {
        super(message);
    }
}
