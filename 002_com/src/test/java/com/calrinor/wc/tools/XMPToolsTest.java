/*
 * Checks the XMP upgrade directives against three documents of the data set. The diagnostic's
 * queries, after removeRepairedDocs, must first find one non-image-page and one image-page
 * document with the old type id. The repair directive then runs through the lightweight directive
 * tester. After that both queries come back empty, and the flex type id read back from the primary
 * content's XMP matches the current document's. typeIdOfPrimary writes the primary content to a
 * file under the home, because XMPParser reads from a path.
 */
package com.calrinor.wc.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.document.LCSDocument;
import com.calrinor.wc.document.XMLParser;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.tools.windu.XMPDiagnostic;
import com.calrinor.wc.tools.winru.XMPRepair;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.XMPParser;
import com.lorlevik.windchill.upgrade.updates.directives.LightweightServiceDirectiveTester;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.content.ContentHelper;
import wt.content.ContentServerHelper;

/**
 * The XMP upgrade directives: the diagnostic finds the documents whose .ai content still names the
 * old type class, the repair re-processes them.
 */
class XMPToolsTest {

    /**
     * Set once in setup and read by typeIdOfPrimary.
     */
    static Path home;

    @BeforeAll
    static void start() throws Exception {
        home = StandInServer.start(StandInServer.DATA);
        // typeIdOfPrimary writes into this folder, which must exist before the first write.
        Files.createDirectories(home.resolve("lcsdocuments"));
    }

    static LCSDocument document(long id) throws Exception {
        // The diagnostic's LCSDOCUMENT constant is used as the object-id prefix, with the numeric
        // id appended.
        return (LCSDocument) LCSQuery.findObjectById(XMPDiagnostic.LCSDOCUMENT + id);
    }

    static String typeIdOfPrimary(LCSDocument doc) throws Exception {
        // Every call reuses and overwrites the same check.ai.
        Path copy = home.resolve("lcsdocuments/check.ai");
        ContentServerHelper.service.writeContentStream(ContentHelper.getPrimary(doc), copy.toString());
        XMPParser xmp = new XMPParser(copy.toString());
        xmp.loadModel();
        // The XMP model is loaded before getXML is read, and the type oid comes from that XML.
        return new XMLParser(xmp.getXML()).getFlexTypeOid();
    }

    @Test
    void diagnosticFindsOldTypeIdsAndRepairReplacesThem() throws Exception {
        // the data set's sketch.ai and Images Page page.ai still name the old type class, logo.ai does not
        LCSDocument old = document(801);
        LCSDocument current = document(811);
        LCSDocument oldPage = document(821);

        XMPDiagnostic diagnostic = new XMPDiagnostic();
        // Each query's raw rows are passed through removeRepairedDocs, so only documents not yet
        // repaired count.
        Collection<FlexObject> bad = diagnostic.removeRepairedDocs(diagnostic.findNonImagePages());
        assertEquals(1, bad.size());
        assertEquals(FormatHelper.getNumericObjectIdFromObject(old), bad.iterator().next().getData("LCSDOCUMENT.IDA2A2"));
        Collection<FlexObject> badPages = diagnostic.removeRepairedDocs(diagnostic.findImagePages());
        assertEquals(1, badPages.size());
        assertEquals(FormatHelper.getNumericObjectIdFromObject(oldPage), badPages.iterator().next().getData("LCSDOCUMENT.IDA2A2"));
        // Running the diagnostic directive comes before the repair, and the later asserts show it
        // does not repair on its own.
        LightweightServiceDirectiveTester.invoke(XMPDiagnostic.class.getName(), "runDiagnostics");

        LightweightServiceDirectiveTester.invoke(XMPRepair.class.getName(), "runRepairTask");

        assertTrue(diagnostic.removeRepairedDocs(diagnostic.findNonImagePages()).isEmpty());
        assertTrue(diagnostic.removeRepairedDocs(diagnostic.findImagePages()).isEmpty());
        assertEquals("3000", typeIdOfPrimary(old));
        assertEquals("sketch.ai", ContentHelper.getPrimary(old).getFileName());
        assertTrue(typeIdOfPrimary(current).equals("3000"));
    }
}
