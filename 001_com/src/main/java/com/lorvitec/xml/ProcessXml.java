package com.lorvitec.xml;

import com.lorvitec.object.IeCollection;
import com.lorvitec.object.XML;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.webject.GroupWebjectException;

import java.io.File;
import java.io.StringReader;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Node;

/**
 * Applies XSL style sheets to groups.
 */
public class ProcessXml {

    /**
     * Transforms the group with the style sheet named by the webject's XSL_URL parameter (a URL
     * or a file name). The group is given to the style sheet in the XML form of Group.toXML, a
     * wc:COLLECTION holding one wc:GROUP; the first wc:GROUP of the result (or its root) is
     * read back as the output group (see XML.readGroup).
     */
    public static Group applyXsl(Webject webject, Task task, Group group) throws GroupWebjectException {
        String xslUrl = webject.paramValue("XSL_URL");
        try {
            IeCollection input = new IeCollection(task.getVdb().getName());
            input.addGroup(group.deepClone().getGroup());
            StreamSource xsl = (xslUrl.indexOf(':') > 1) ? new StreamSource(xslUrl) : new StreamSource(new File(xslUrl));
            Transformer transformer = TransformerFactory.newInstance().newTransformer(xsl);
            DOMResult result = new DOMResult();
            transformer.transform(new StreamSource(new StringReader(Group.toXML(input))), result);
            org.w3c.dom.Element root = ((org.w3c.dom.Document)result.getNode()).getDocumentElement();
            org.w3c.dom.Element groupNode = firstChild(root, "wc:GROUP");
            if (groupNode == null) {
                groupNode = root;
            }
            return XML.readGroup(groupNode, group.getName());
        }
        catch (Exception e) {
            throw new GroupWebjectException(webject, e, "com.lorvitec.util.IEResource", "7", new Object[] { xslUrl });
        }
    }

    private static org.w3c.dom.Element firstChild(org.w3c.dom.Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) {
                return (org.w3c.dom.Element)n;
            }
        }
        return null;
    }
}
