/*
 * Checks the XML helpers. XPathBean and XPaths run typed queries, DOMElementMerger merges one
 * element into another, and DOMDocumentHelper parses with DTD validation and writes documents
 * back. The parse helper builds an in-memory document from a string without validation. The file
 * tests write a DTD and XML into the JUnit temp directory. The last test checks that storeDocument
 * writes the document passed to it, even after the helper has parsed another.
 */
package com.lorlevik.core.util.xml.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import wt.util.xml.xpath.XPathException;

class XPathAndMergeTest {

    @TempDir
    Path dir;

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** XPath queries by result type; a query of the wrong type is an XPathException, a missing node a null. */
    @Test
    void xpathQueries() throws Exception {
        XPathBean bean = new XPathBean();
        // The bean holds the parsed node; its getters query that node, and the XPaths calls reach
        // it through getNode.
        bean.setNode(new InputSource(new StringReader("<a><b id=\"1\">x</b><b id=\"2\">y</b></a>")));
        assertEquals("x", bean.getString("string(/a/b)"));
        // count returns a number, read as the double 2.0.
        assertEquals(2.0, bean.getDouble("count(//b)"));
        assertTrue(bean.getBoolean("/a/b[@id='2'] = 'y'"));
        assertEquals(2, bean.getNodeList("/a/b").getLength());
        // A query that matches no node gives null, not an empty list.
        assertNull(XPaths.getNodeList("/a/c", bean.getNode()));
        // A node-set query read as a string is refused with XPathException, as is the path that
        // cannot be parsed below.
        assertThrows(XPathException.class, () -> XPaths.getString("/a/b", bean.getNode()));
        assertThrows(XPathException.class, () -> XPaths.getString("/a/[", bean.getNode()));
        // getValue reads the named attribute of a node: the second b has id 2.
        assertEquals("2", XPaths.getValue("id", XPaths.getNodeList("/a/b", bean.getNode()).item(1)));
    }

    /** Merging: source attributes win, elements are matched by name and id, unmatched ones are appended. */
    @Test
    void mergeElements() throws Exception {
        // t and s both hold a c with id x; s also has a c with id y and its own value for
        // attribute a.
        Document doc = parse("<r><t a=\"1\" b=\"1\"><c id=\"x\" v=\"old\"/></t><s a=\"2\"><c id=\"x\" v=\"new\"/><c id=\"y\"/></s></r>");
        Element target = (Element) doc.getElementsByTagName("t").item(0);
        new DOMElementMerger().merge(target, (Element) doc.getElementsByTagName("s").item(0));
        // The source's a overwrites the target's, while b exists only in the target and stays.
        assertEquals("2", target.getAttribute("a"));
        assertEquals("1", target.getAttribute("b"));
        // c with id x is matched and updated and c with id y is appended, so there are two c
        // elements and the first now has v equal to new.
        assertEquals(2, target.getElementsByTagName("c").getLength());
        assertEquals("new", ((Element) target.getElementsByTagName("c").item(0)).getAttribute("v"));
    }

    /** The helper parses with DTD validation and writes the document back with its DOCTYPE. */
    @Test
    void parseAndStore() throws Exception {
        Files.writeString(dir.resolve("n.dtd"), "<!ELEMENT n (#PCDATA)>\n");
        Path file = Files.writeString(dir.resolve("n.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE n SYSTEM \"n.dtd\">\n<n>text</n>\n");
        DOMDocumentHelper helper = new DOMDocumentHelper(false);
        // Stays on for the whole test, including the invalid parse below that must raise
        // SAXException.
        helper.setThrowAll(true);
        Document doc = helper.getDocument(file.toFile());
        Path out = dir.resolve("out.xml");
        helper.storeDocument(doc, out.toString());
        String written = Files.readString(out);
        // Both the DOCTYPE and the content must appear in the written text.
        assertTrue(written.contains("<!DOCTYPE n SYSTEM \"n.dtd\">") && written.contains("<n>text</n>"), written);
        // Rewrites the same file with a child element, which the DTD's #PCDATA-only content
        // forbids.
        Files.writeString(file, "<?xml version=\"1.0\"?>\n<!DOCTYPE n SYSTEM \"n.dtd\">\n<n><x/></n>\n");
        assertThrows(org.xml.sax.SAXException.class, () -> helper.getDocument(file.toFile()));
    }

    /** The helper writes the document it is given, not the one it parsed last. */
    @Test
    void storeTheGivenDocument() throws Exception {
        Files.writeString(dir.resolve("n.dtd"), "<!ELEMENT n (#PCDATA)>\n");
        Path first = Files.writeString(dir.resolve("a.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE n SYSTEM \"n.dtd\">\n<n>first</n>\n");
        Path second = Files.writeString(dir.resolve("b.xml"), "<?xml version=\"1.0\"?>\n<!DOCTYPE n SYSTEM \"n.dtd\">\n<n>second</n>\n");
        DOMDocumentHelper helper = new DOMDocumentHelper(false);
        Document doc = helper.getDocument(first.toFile());
        // Parsing a second file on the same helper makes the store below show any use of the
        // last-parsed document.
        helper.getDocument(second.toFile());
        Path out = dir.resolve("out.xml");
        helper.storeDocument(doc, out.toString());
        assertTrue(Files.readString(out).contains("<n>first</n>"), Files.readString(out));
    }
}
