/*
 * Checks XMLParser on documents. A stored document's attribute XML is zipped into a metadata
 * packet in a file and read back into a client model, and values matching the malicious-data
 * pattern are refused. Also checks reading an image page's Product element and writing and
 * rasterising SVGs. The server and web.xml are set up once for the class, so documents stored by
 * one test remain for the next.
 */
package com.calrinor.wc.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;
import com.calrinor.wc.util.XMLHelper;
import com.calrinor.wc.util.XMPParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.PersistenceHelper;
import wt.lifecycle.State;

class XMLParserTest {

    static Path home;

    @BeforeAll
    static void start() throws Exception {
        home = StandInServer.start(StandInServer.DATA);
        Files.createDirectories(home.resolve("codebase/WEB-INF"));
        // The web.xml gives the CharsetFilter a maliciousDataPattern of "<script" (entity-encoded
        // in the XML), which the refusal assertion below relies on.
        Files.writeString(home.resolve("codebase/WEB-INF/web.xml"), "<web-app><filter><filter-name>CharsetFilter</filter-name>"
            + "<init-param><param-name>maliciousDataPattern</param-name><param-value>&lt;script</param-value></init-param></filter></web-app>");
    }

    /**
     * Stores a Document-typed document in work on the Basic lifecycle, with the name set both as
     * its name and as ptcdocumentName.
     */
    static LCSDocument document(String name, String description) throws Exception {
        LCSDocument doc = new LCSDocument();
        doc.setFlexType(FlexTypeCache.getFlexTypeFromPath("Document"));
        doc.setName(name);
        doc.setValue("ptcdocumentName", name);
        doc.setValue("description", description);
        doc.setLifeCycle("Basic", State.INWORK);
        return (LCSDocument) PersistenceHelper.manager.store(doc);
    }

    /**
     * A document's attribute XML, gzipped and Base64 encoded into an XMP packet, is read back into
     * the client model; a value matching the malicious-data pattern of web.xml is refused.
     */
    @Test
    void xmpAttributesIntoTheClientModel() throws Exception {
        LCSDocument doc = document("Sketch", "old");
        String xml = new XMLHelper().generateXML(doc);
        assertTrue(xml.contains("<flexTypeName>Document</flexTypeName>") && xml.contains("attkey=\"statestate\""), xml);

        XMLParser parser = new XMLParser();
        // The description "old" is swapped for "new" before zipping, so the read-back can show
        // that the XML values were applied.
        String zipped = parser.zip(xml.replace("attValue=\"old\"", "attValue=\"new\""));
        // The zipped text is Base64 over gzip of the UTF-8 bytes, and decoding it here must give
        // back the changed XML.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(zipped)))) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("attValue=\"new\""));
        }
        Path ai = home.resolve("sketch.ai");
        // The packet sits between the flexTypedAttributes tags inside a minimal file header and
        // trailer, written as ISO-8859-1, for XMPParser to extract.
        Files.writeString(ai, "%!PS-Adobe-3.0\n<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><lcs:flexTypedAttributes>" + zipped
            + "</lcs:flexTypedAttributes></x:xmpmeta>\n%%EOF\n", StandardCharsets.ISO_8859_1);
        XMPParser xmp = new XMPParser(ai.toString());
        xmp.loadModel();

        XMLParser fromFile = new XMLParser(xmp.getXML());
        // The type id read from the XML is the numeric id of the document's flex type.
        assertEquals(FormatHelper.getNumericObjectIdFromObject(doc.getFlexType()), fromFile.getFlexTypeOid());
        LCSDocumentClientModel model = new LCSDocumentClientModel();
        model.load(FormatHelper.getObjectId(doc));
        fromFile.xmlToDocument(model);
        // The model is loaded from the stored document first, so only the values from the XML
        // overwrite it.
        assertEquals("new", model.getValue("description"));

        // The entity-encoded value reads as "<script", which matches the pattern, so the import
        // throws LCSException.
        XMLParser bad = new XMLParser(xml.replace("attValue=\"old\"", "attValue=\"&lt;script&gt;alert(1)\""));
        assertThrows(LCSException.class, () -> bad.xmlToDocument(model));
    }

    /** A stored text value without its attribute element in the XML does not abort the import. */
    @Test
    void missingAttributeElementIsNoBadValue() throws Exception {
        LCSDocument doc = document("Plan", "kept");
        // Renaming the description's attkey leaves the stored description without an element; the
        // test passes only if no exception is thrown.
        String xml = new XMLHelper().generateXML(doc).replace("attkey=\"description\"", "attkey=\"other\"");
        LCSDocumentClientModel model = new LCSDocumentClientModel();
        model.load(FormatHelper.getObjectId(doc));
        new XMLParser(xml).xmlToDocument(model);
    }

    /** The Product element of an image page's XML gives its master id and its name. */
    @Test
    void productOfAnImagePage() throws Exception {
        XMLParser parser = new XMLParser("<flexTyped><Product><masterId>OR:com.calrinor.wc.part.LCSPartMaster:702</masterId>"
            + "<name>Shirt</name><specification></specification></Product></flexTyped>");
        parser.parseDocument();
        assertEquals("OR:com.calrinor.wc.part.LCSPartMaster:702", parser.getProductMasterID());
        // The name is read through getProducName.
        assertEquals("Shirt", parser.getProducName());
    }

    /** The SVGs in the cwArt comments are written out, numbered, and an SVG is rendered as PNG. */
    @Test
    void svgExtractedAndRasterized() throws Exception {
        String svg = "<?xml version=\"1.0\"?><svg width=\"40\" height=\"20\"><rect width=\"40\" height=\"20\" fill=\"red\"/></svg>";
        // Each cwArt element holds one SVG inside an XML comment after a newline.
        XMLParser parser = new XMLParser("<art><cwArt>\n<!--" + svg + "--></cwArt><cwArt>\n<!--" + svg + "--></cwArt></art>");
        String[] files = parser.writeSVG(home.toString(), "art.ai");
        // Output files take the source file's base name, "-Cell" and a number starting at 1, and
        // are written in the given folder.
        assertEquals(home.resolve("art-Cell2.svg").toString(), files[1]);

        String png = XMLParser.SVG2Raster(files[0], false);
        assertEquals(home.resolve("art-Cell1.png").toString(), png);
        // The PNG is written next to its SVG with the same base name, and it keeps the SVG's width
        // of 40.
        assertEquals(40, ImageIO.read(new java.io.File(png)).getWidth());
    }
}
