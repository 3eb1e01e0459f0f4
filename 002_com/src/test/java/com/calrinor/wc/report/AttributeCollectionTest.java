/*
 * Tests the report view's attribute and type bookkeeping, its column map and its externalized
 * form. All tests share one server start, and the query-definition XML is copied into the server
 * home's codebase because the columns are built from it. The view helper builds a view for the
 * PRODUCT_SEARCH activity whose Product root maps to the Apparel type. The tests then add
 * attributes, read columns or stream the view.
 */
package com.calrinor.wc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.util.FormatHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.util.WTException;

/**
 * A report view (ColumnList) keeps its attributes per type root and builds its columns from the
 * query definition of its activity.
 */
class AttributeCollectionTest {

    /**
     * Static because it is set once in the BeforeAll method and read by every test.
     */
    static FlexType apparel;

    @BeforeAll
    static void start() throws Exception {
        Path home = StandInServer.start(StandInServer.DATA);
        // The directory must exist before Files.copy, which creates no parent directories.
        Files.createDirectories(home.resolve("codebase/queryDefinitions"));
        try (InputStream in = AttributeCollectionTest.class.getResourceAsStream("/codebase/queryDefinitions/queryDefinitions.xml")) {
            Files.copy(in, home.resolve("codebase/queryDefinitions/queryDefinitions.xml"));
        }
        apparel = FlexTypeCache.getFlexTypeFromPath("Product\\Apparel");
    }

    static ColumnList view() throws Exception {
        ColumnList view = new ColumnList();
        view.setRelevantActivity("PRODUCT_SEARCH");
        view.setDisplayName("My products");
        view.setFlexType(apparel);
        // The type mapping's key is the root name and its value the type's object id; validate
        // needs at least this mapping.
        view.addType("Product", FormatHelper.getObjectId(apparel));
        return view;
    }

    @Test
    void attributesAndTypes() throws Exception {
        ColumnList view = view();
        view.addAttribute("Product.productName");
        view.addAttribute("Product.gender");
        // Adding "Product.productName" a second time keeps it only once, and removal drops gender,
        // leaving one attribute.
        view.addAttribute("Product.productName");
        view.removeAttribute("Product.gender");
        assertEquals(List.of("Product.productName"), new ArrayList<Object>(view.getAttributes()));
        assertEquals(Map.of("Product", FormatHelper.getObjectId(apparel)), view.getTypes());
        assertTrue(view.validate());
        assertEquals(apparel, view.getFlexType());
    }

    /** The mapping a view was given ("root|type id", as the web page sends it) matches that view. */
    @Test
    void typeMappingMatchesItself() throws Exception {
        String mapping = "Product|" + FormatHelper.getObjectId(apparel);
        ColumnList view = new ColumnList();
        view.setTypes(mapping);
        assertTrue(view.isMatchingTypeMapping(mapping));
    }

    /** The columns of the definition's roots and its hard attributes; MOA lists only when asked for. */
    @Test
    void columnMapFromTheQueryDefinition() throws Exception {
        // Only the fourth flag is varied in these first two calls: true includes the MOA list
        // column "Product.sizes" and false leaves it out.
        Map withMoa = view().getColumnAttMap(true, false, false, true);
        // The column label comes back localized, "Général - Nom", rather than as the attribute
        // key.
        assertEquals("Général - Nom", withMoa.get("Product.productName"));
        assertEquals("Type", withMoa.get("Product.typename"));
        assertTrue(withMoa.containsKey("Product.sizes"), withMoa.toString());
        assertFalse(view().getColumnAttMap(true, false, false, false).containsKey("Product.sizes"));
        // With the single-argument form and false, the "Product.typename" column is left out.
        assertFalse(view().getColumnAttMap(false).containsKey("Product.typename"));
    }

    @Test
    void missingTypesOrDefinitionAreRefused() throws Exception {
        ColumnList noTypes = new ColumnList();
        noTypes.setRelevantActivity("PRODUCT_SEARCH");
        noTypes.setFlexType(apparel);
        // A view with no type mapping fails validation with an exception rather than returning
        // false.
        assertThrows(WTException.class, noTypes::validate);
        ColumnList noDefinition = view();
        noDefinition.setRelevantActivity("NO_SUCH_QUERY");
        // An activity with no query definition fails only when the columns are asked for.
        assertThrows(WTException.class, () -> noDefinition.getColumnAttMap());
    }

    /** The current stream form round-trips; the older form (with a type reference) is still read. */
    @Test
    void externalization() throws Exception {
        ColumnList view = view();
        view.addAttribute("Product.productName");
        view.setUseHiddenAtts(true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream before reading flushes every byte into the buffer.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(view);
        }
        ColumnList copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (ColumnList) in.readObject();
        }
        assertEquals("My products", copy.getDisplayName());
        assertEquals(view.getExportAttributes(), copy.getExportAttributes());
        assertEquals(view.getExportTypes(), copy.getExportTypes());
        assertTrue(copy.isUseHiddenAtts());
        // The flex type is restored on read, so the copy compares equal to the same Apparel type.
        assertEquals(apparel, copy.getFlexType());

        bytes = new ByteArrayOutputStream();
        // The values are written in the order readExternal reads the older layout; a change of
        // order or count would make the read fail or misassign fields.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeLong(-1689468114503259112L);
            out.writeObject(null);
            out.writeObject(new HashMap<String, String>());
            out.writeObject(new ArrayList<String>(List.of("x~@~y")));
            out.writeObject("Old view");
            out.writeObject(null);
            out.writeObject(null);
            out.writeObject("PRODUCT_SEARCH");
            out.writeObject(new HashMap<String, String>());
        }
        // readExternal is called directly on a new view, as these raw values carry no class header
        // for readObject.
        ColumnList old = new ColumnList();
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            old.readExternal(in);
        }
        assertEquals("Old view", old.getDisplayName());
        assertEquals(List.of("x~@~y"), old.getExportAttributes());
        // The older layout yields no flex type here.
        assertNull(old.getFlexType());
    }
}
