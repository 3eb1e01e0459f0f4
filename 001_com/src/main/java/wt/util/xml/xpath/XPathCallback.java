package wt.util.xml.xpath;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.NodeList;

/**
 * Receives the result of an {@link XPath} evaluation: the <code>process</code> overload of the
 * result's type is called, or {@link #processNotFound()} when the expression selects no node.
 */
public interface XPathCallback {
    void process(double d);

    void process(String s);

    void process(boolean b);

    void process(DocumentFragment documentFragment);

    void process(NodeList nodeList);

    void processNotFound();
}
