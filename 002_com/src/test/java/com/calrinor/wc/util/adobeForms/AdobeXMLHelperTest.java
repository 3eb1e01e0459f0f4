package com.calrinor.wc.util.adobeForms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSLogic;
import com.calrinor.wc.material.LCSMaterial;
import com.calrinor.wc.material.LCSMaterialMaster;
import com.calrinor.wc.material.LCSMaterialSupplier;
import com.calrinor.wc.material.LCSMaterialSupplierLogic;
import com.calrinor.wc.material.LCSMaterialSupplierQuery;
import com.calrinor.wc.supplier.LCSSupplier;
import com.calrinor.wc.supplier.LCSSupplierMaster;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.XMLHelper;
import com.lorlevik.core.meta.common.RemoteWorkerHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A forms XML (as the export writes it for forms) is parsed, its values set on the objects and the
 * objects saved through their logic in the method server.
 */
class AdobeXMLHelperTest {

    Path home;
    LCSMaterialSupplier ms;

    @BeforeEach
    void start() throws Exception {
        home = StandInServer.start("/db/material-data.sql");
        LCSMaterial material = new LCSMaterial();
        material.setMaster(new LCSMaterialMaster());
        material.setFlexType(FlexTypeCache.getFlexTypeRoot("Material"));
        material.setValue("name", "Jersey");
        material = (LCSMaterial) LCSLogic.persist(material);
        LCSSupplier placeholder = supplier("placeholder", true);
        LCSSupplier supplier = supplier("Mill One", false);
        new LCSMaterialSupplierLogic().addMaterialSuppliers(material, Arrays.asList(FormatHelper.getObjectId(placeholder), FormatHelper.getObjectId(supplier)));
        ms = LCSMaterialSupplierQuery.findMaterialSupplier((LCSMaterialMaster) material.getMaster(), supplier.getMaster());
    }

    static LCSSupplier supplier(String name, boolean isPlaceholder) throws Exception {
        LCSSupplierMaster master = new LCSSupplierMaster();
        master.setPlaceholder(isPlaceholder);
        LCSSupplier s = new LCSSupplier();
        s.setMaster(master);
        s.setFlexType(FlexTypeCache.getFlexTypeRoot("Supplier"));
        s.setValue("name", name);
        return (LCSSupplier) LCSLogic.persist(s);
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
        String xml = export.generateXML(ms, false).replace("<value>9.5</value>", "<value>15</value>");

        assertTrue(update(xml).contains("Updated..."), xml);
        assertEquals(15.0, ((Number) StandInServer.value("SELECT PRICE FROM LCSMATERIALSUPPLIER WHERE LATESTITERATIONINFO = 1 AND PLACEHOLDER = 0")).doubleValue());
    }

    /** An object without a logic class is not saved; the status says so. */
    @Test
    void failureIsReported() throws Exception {
        LCSSupplier other = supplier("Mill Two", false);
        String status = update("<forms><object versionID=\"" + FormatHelper.getVersionId(other) + "\" objClass=\"com.calrinor.wc.supplier.LCSSupplier\">"
            + "<flexAttribute key=\"name\" type=\"text\"><value>Mill Two</value></flexAttribute></object></forms>");
        assertTrue(status.contains("Update Failed") && status.contains("No logic"), status);
    }
}
