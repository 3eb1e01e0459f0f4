package com.calrinor.wc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.client.web.TableColumn;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.product.LCSProduct;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import wt.fc.PersistenceHelper;

class XMLHelperTest {

    @BeforeAll
    static void home() throws Exception {
        StandInServer.start(StandInServer.DATA);
    }

    /** The id form main passes ("OR:...FlexType:&lt;id&gt;") names the type: its attributes are written; the type list holds the subtypes. */
    @Test
    void typeDefinitionOfTheTypeId() throws Exception {
        String xml = new XMLHelper().generateXMLForTypeDefinition("OR:com.calrinor.wc.flextype.FlexType:2937", Locale.FRENCH);
        assertTrue(xml.contains("<flextype display=\"Produit\" id=\"" + FormatHelper.getObjectId(FlexTypeCache.getFlexType("2937")) + "\" name=\"Product\">"), xml);
        assertTrue(xml.contains("attkey=\"gender\""), xml);
        // an unselectable value is not offered
        assertTrue(xml.contains("<listValue display=\"Homme\" key=\"m\"/>") && !xml.contains("Unisexe"), xml);
        String list = new XMLHelper().generateXMLForTypeTree("Product", Locale.FRENCH);
        assertTrue(list.contains("<flextypelist") && list.contains("name=\"Product\\Apparel\"/>"), list);
    }

    /** Objects become a COLLECTION: per object its version id, class, type path and attribute values. */
    @Test
    void objectsAsCollection() throws Exception {
        LCSProduct product = new LCSProduct();
        product.setFlexType(FlexTypeCache.getFlexTypeFromPath("Product\\Apparel"));
        product.setValue("productName", "Shirt");
        product.setValue("gender", "w");
        product = (LCSProduct) PersistenceHelper.manager.store(product);

        String xml = new XMLHelper().generateXML(product, false);
        assertTrue(xml.startsWith("<?xml") && xml.contains("<COLLECTION>"), xml);
        assertTrue(xml.contains("<object flexTypePath=\"Product\\Apparel\" objClass=\"com.calrinor.wc.product.LCSProduct\" versionID=\""
            + FormatHelper.getVersionId(product) + "\">"), xml);
        assertTrue(xml.contains("display=\"Genre\" key=\"gender\" type=\"choice\">\n            <value>w</value>"), xml);
    }

    /** A helper that already wrote a document writes a single object as a new COLLECTION. */
    @Test
    void objectAfterAnotherDocument() throws Exception {
        LCSProduct product = new LCSProduct();
        product.setFlexType(FlexTypeCache.getFlexTypeFromPath("Product\\Apparel"));
        product.setValue("productName", "Blouse");
        product = (LCSProduct) PersistenceHelper.manager.store(product);

        XMLHelper helper = new XMLHelper();
        helper.generateXMLForDocumentStatus(false, false, false);
        String xml = helper.generateXML(product, false);
        assertTrue(xml.contains("<COLLECTION>") && xml.contains("versionID=\"" + FormatHelper.getVersionId(product) + "\""), xml);
    }

    /** Search results without rows give a dataset with an empty data element. */
    @Test
    void noSearchResultsAsDataset() {
        String xml = new XMLHelper().generateXML(new SearchResults(), null, null);
        assertTrue(xml.contains("<dataset>") && xml.contains("<data/>"), xml);
    }

    /** Table rows become a dataset: column metadata, then one row of values per object; hidden columns left out. */
    @Test
    void tableRowsAsDataset() throws Exception {
        TableColumn name = new TableColumn();
        name.setDisplayed(true);
        name.setHeaderLabel("Name");
        name.setTableIndex("LCSPRODUCT.PRODUCTNAME");
        TableColumn hidden = new TableColumn();
        hidden.setDisplayed(false);
        hidden.setHeaderLabel("Id");
        hidden.setTableIndex("LCSPRODUCT.IDA2A2");
        FlexObject row = new FlexObject();
        row.put("LCSPRODUCT.PRODUCTNAME", "Shirt");
        row.put("LCSPRODUCT.IDA2A2", "12");

        String xml = new XMLHelper().generateXMLFromTableData(List.of(row), List.of(name, hidden));
        assertTrue(xml.contains("<item label=\"Name\" name=\"LCSPRODUCT.PRODUCTNAME\" type=\"xs:string\"/>"), xml);
        assertTrue(xml.contains("<row>") && xml.contains("<value>Shirt</value>") && !xml.contains("<value>12</value>"), xml);

        // a writer's rows hold the columns of the metadata it wrote with hidden ones
        Document doc = XMLHelper.noDTDBuilder().newDocument();
        Element metaData = doc.createElement("metadata"), data = doc.createElement("data");
        XMLWriter writer = new XMLWriter();
        writer.columnMetaDataXML(List.of(name, hidden), doc, metaData, true);
        writer.toXml(row, false, doc, data, List.of(name, hidden));
        assertEquals(2, metaData.getChildNodes().getLength());
        assertEquals("Shirt12", data.getFirstChild().getTextContent());
    }

    /** A document checked out by another user is not editable; the same one checked out by this user is. */
    @Test
    void checkOutStatus() {
        String other = new XMLHelper().generateXMLForDocumentStatus(true, false, false);
        assertTrue(other.contains("attkey=\"isCheckedOutByAnotherUser\"") && other.contains("attValue=\"false\" attkey=\"isEditable\""), other);
        String mine = new XMLHelper().generateXMLForDocumentStatus(true, true, true);
        assertTrue(mine.contains("attValue=\"true\" attkey=\"isEditable\""), mine);
    }

    @Test
    void errorAndPropertyXml() {
        String error = new XMLHelper().generateErrorMessage(new IllegalStateException("broken"));
        assertTrue(error.contains("<message>broken</message>") && error.contains("IllegalStateException"), error);
        // a property name that is no XML name yields no document
        assertEquals("", new XMLHelper().generateXMLFromProperty("not a name"));
    }
}
