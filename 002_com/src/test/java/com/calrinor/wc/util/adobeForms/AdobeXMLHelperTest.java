package com.calrinor.wc.util.adobeForms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.material.LCSMaterialSupplier;
import com.calrinor.wc.util.XMLHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import wt.util.WTException;

/**
 * A forms XML (as the export writes it for forms) is parsed, its values set on the objects and the
 * objects saved through their logic in the method server.
 */
class AdobeXMLHelperTest {

    Path home;
    LCSMaterialSupplier ms;

    @BeforeEach
    void start() throws Exception {
        home = StandInServer.start(StandInServer.DATA);
        ms = (LCSMaterialSupplier) LCSQuery.findObjectById("OR:com.calrinor.wc.material.LCSMaterialSupplier:631");
    }

    String update(String formsXml) throws Exception {
        Path file = Files.writeString(home.resolve("form.xml"), formsXml);
        AdobeXMLHelper helper = new AdobeXMLHelper(file.toString());
        AdobeXMLHelper.parseDocument();
        AdobeXMLHelper.buildFlexObjectsFromXML();
        return (String) RemoteWorkerHandler.handleRemoteWorker(new UpdateObjectRemoteWorker(), new Object[] {helper});
    }

    @Test
    void valuesOfTheFormAreSaved() throws Exception {
        XMLHelper export = new XMLHelper();
        export.adobeFormXML = true;
        String xml = export.generateXML(ms, false).replace("<value>9.50</value>", "<value>15</value>");

        assertTrue(update(xml).contains("Updated..."), xml);
        assertEquals(15.0, ((Number) StandInServer.value("SELECT PRICE FROM LCSMATERIALSUPPLIER WHERE LATESTITERATIONINFO = 1 AND PLACEHOLDER = 0")).doubleValue());
    }

    /** An object of the form without a version id is created from its class and type; the other objects are still saved. */
    @Test
    void newObjectDoesNotEndTheBuild() throws Exception {
        String object = "<object flexTypePath=\"Material\" objClass=\"com.calrinor.wc.material.LCSMaterialSupplier\" versionID=\"%s\">"
            + "<flexAttribute key=\"price\" type=\"currency\"><value>%s</value></flexAttribute></object>";
        update("<COLLECTION>" + String.format(object, "", "20") + String.format(object, "VR:com.calrinor.wc.material.LCSMaterialSupplier:631", "15") + "</COLLECTION>");
        assertEquals(15.0, ((Number) StandInServer.value("SELECT PRICE FROM LCSMATERIALSUPPLIER WHERE LATESTITERATIONINFO = 1 AND PLACEHOLDER = 0")).doubleValue());
    }

    /** An object without a logic class is not saved; the status says so. */
    @Test
    void failureIsReported() throws Exception {
        String status = update("<forms><object versionID=\"VR:com.calrinor.wc.supplier.LCSSupplier:621\" objClass=\"com.calrinor.wc.supplier.LCSSupplier\">"
            + "<flexAttribute key=\"name\" type=\"text\"><value>Mill Two</value></flexAttribute></object></forms>");
        assertTrue(status.contains("Update Failed") && status.contains("No logic"), status);
    }

    /** An object of the form that is not found fails the update rather than letting it report success. */
    @Test
    void objectNotFoundFailsTheUpdate() throws Exception {
        String form = "<COLLECTION><object versionID=\"VR:com.calrinor.wc.material.LCSMaterialSupplier:639\" objClass=\"com.calrinor.wc.material.LCSMaterialSupplier\">"
            + "<flexAttribute key=\"price\" type=\"currency\"><value>15</value></flexAttribute></object></COLLECTION>";
        assertThrows(WTException.class, () -> update(form));
    }
}
