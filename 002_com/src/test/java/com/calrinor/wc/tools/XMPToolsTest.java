package com.calrinor.wc.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.XMLParser;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.tools.windu.XMPDiagnostic;
import com.calrinor.wc.tools.winru.XMPRepair;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.XMLHelper;
import com.calrinor.wc.util.XMPParser;
import com.lorlevik.windchill.upgrade.updates.directives.LightweightServiceDirectiveTester;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.content.ApplicationData;
import wt.content.ContentHelper;
import wt.content.ContentServerHelper;
import wt.doc.WTDocumentMaster;
import wt.fc.PersistenceHelper;
import wt.lifecycle.State;

/**
 * The XMP upgrade directives: the diagnostic finds the documents whose .ai content still names the
 * old type class, the repair re-processes them.
 */
class XMPToolsTest {

    static Path home;

    @BeforeAll
    static void start() throws Exception {
        home = StandInServer.start("/db/query-002-types.sql");
        Files.createDirectories(home.resolve("lcsdocuments"));
    }

    /** A document of the type holding the file, whose XMP attribute XML names the type by the old or the new id form. */
    static LCSDocument document(String type, String fileName, boolean oldTypeId, boolean aiManaged) throws Exception {
        LCSDocument doc = new LCSDocument();
        doc.setMaster(new WTDocumentMaster());
        doc.setFlexType(FlexTypeCache.getFlexTypeFromPath(type));
        doc.setName(fileName);
        doc.setValue("ptcdocumentName", fileName);
        doc.setValue("aiManaged", aiManaged);
        doc.setLifeCycle("Basic", State.INWORK);
        doc = (LCSDocument) PersistenceHelper.manager.store(doc);
        String xml = new XMLHelper().generateXML(doc);
        if (oldTypeId) {
            xml = xml.replace("<flexTypeOID>", "<flexTypeOID>OR:com.calrinor.wc.flextype.FlexType:");
        }
        String file = "%!PS-Adobe-3.0\n<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><lcs:flexTypedAttributes>" + new XMLParser().zip(xml)
            + "</lcs:flexTypedAttributes></x:xmpmeta>\n%%EOF\n";
        ContentServerHelper.service.updateContent(doc, new ApplicationData(fileName, "PRIMARY", file.getBytes(StandardCharsets.ISO_8859_1)));
        return doc;
    }

    static String typeIdOfPrimary(LCSDocument doc) throws Exception {
        Path copy = home.resolve("lcsdocuments/check.ai");
        ContentServerHelper.service.writeContentStream(ContentHelper.getPrimary(doc), copy.toString());
        XMPParser xmp = new XMPParser(copy.toString());
        xmp.loadModel();
        return new XMLParser(xmp.getXML()).getFlexTypeOid();
    }

    @Test
    void diagnosticFindsOldTypeIdsAndRepairReplacesThem() throws Exception {
        LCSDocument old = document("Document", "sketch.ai", true, false);
        LCSDocument current = document("Document", "logo.ai", false, false);
        LCSDocument oldPage = document("Document\\Images Page", "page.ai", true, true);
        document("Document\\Images Page", "notes.ai", true, false);

        XMPDiagnostic diagnostic = new XMPDiagnostic();
        Collection<FlexObject> bad = diagnostic.removeRepairedDocs(diagnostic.findNonImagePages());
        assertEquals(1, bad.size());
        assertEquals(FormatHelper.getNumericObjectIdFromObject(old), bad.iterator().next().getData("LCSDOCUMENT.IDA2A2"));
        Collection<FlexObject> badPages = diagnostic.removeRepairedDocs(diagnostic.findImagePages());
        assertEquals(1, badPages.size());
        assertEquals(FormatHelper.getNumericObjectIdFromObject(oldPage), badPages.iterator().next().getData("LCSDOCUMENT.IDA2A2"));
        LightweightServiceDirectiveTester.invoke(XMPDiagnostic.class.getName(), "runDiagnostics");

        LightweightServiceDirectiveTester.invoke(XMPRepair.class.getName(), "runRepairTask");

        assertTrue(diagnostic.removeRepairedDocs(diagnostic.findNonImagePages()).isEmpty());
        assertTrue(diagnostic.removeRepairedDocs(diagnostic.findImagePages()).isEmpty());
        assertEquals("3000", typeIdOfPrimary(old));
        assertEquals("sketch.ai", ContentHelper.getPrimary(old).getFileName());
        assertTrue(typeIdOfPrimary(current).equals("3000"));
    }
}
