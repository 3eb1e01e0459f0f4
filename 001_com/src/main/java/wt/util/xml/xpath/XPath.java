package wt.util.xml.xpath;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathEvaluationResult;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A compiled XPath expression, made by {@link XPathFactory#newXPath(String)}.
 */
public class XPath {
    private final String path;
    private final XPathExpression expression;

    XPath(String path, XPathExpression expression) {
        this.path = path;
        this.expression = expression;
    }

    /**
     * Evaluates the expression against the node and hands the result to the callback overload
     * of its type: a number, string or boolean as such, a node-set as a NodeList (or
     * <code>processNotFound</code> when it is empty).
     * @throws XPathException if the expression cannot be evaluated against the node
     */
    public void evaluate(Node node, XPathCallback callback) throws XPathException {
        try {
            XPathEvaluationResult<?> result = expression.evaluateExpression(node);
            switch (result.type()) {
            case NUMBER:
                callback.process(((Number) result.value()).doubleValue());
                break;
            case BOOLEAN:
                callback.process(((Boolean) result.value()).booleanValue());
                break;
            case STRING:
                callback.process((String) result.value());
                break;
            default:
                NodeList nodes = (NodeList) expression.evaluate(node, XPathConstants.NODESET);
                if (nodes.getLength() == 0)
                    callback.processNotFound();
                else
                    callback.process(nodes);
            }
        } catch (XPathExpressionException e) {
            throw new XPathException(path + ": " + e.getMessage());
        }
    }

    public String toString() {
        return path;
    }
}
