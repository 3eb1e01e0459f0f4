/*
 * Runs FlexSpecQuery against one product from the data set and checks the rows it returns. These
 * rows cover the component report, a criteria search, the owner's existing specs and spec-to-spec
 * links. Result rows are FlexObjects keyed by upper-case TABLE.COLUMN names, and the component
 * report uses bare column names. The spec-link test inserts its own product, spec masters, specs
 * and link with SQL, then looks the masters up by object id. A product stored with a new master
 * proves that specs are matched through the owner's master.
 */
package com.calrinor.wc.specification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.part.LCSPartMaster;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.util.FormatHelper;

import java.sql.Statement;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import wt.fc.ObjectStore;
import wt.fc.PersistenceHelper;
import wt.pds.StandInDatabase;

/**
 * The specification queries return the rows of the product's specifications and components.
 */
class FlexSpecQueryTest {

    /**
     * Shared by all tests, loaded once after the server starts.
     */
    static LCSProduct product;

    @BeforeAll
    static void start() throws Exception {
        StandInServer.start(StandInServer.DATA);
        product = (LCSProduct) LCSQuery.findObjectById("OR:com.calrinor.wc.product.LCSProduct:701");
    }

    /** The report: the BOM of the product's specification and the measurements in no specification. */
    @Test
    void componentReport() throws Exception {
        // The three trailing nulls leave the other report criteria unset. List.copyOf gives
        // indexed access; the asserts expect the BOM row first and the measurements row second.
        List<FlexObject> rows = List.copyOf((Collection<FlexObject>) FlexSpecQuery.getComponentReport(product, null, null, null));
        assertEquals(2, rows.size(), rows.toString());
        assertEquals("Shirt BOM", rows.get(0).get("COMPONENTNAME"));
        assertEquals("Shirt spec", rows.get(0).get("SPECNAME"));
        // The component class is a "VR:" prefix plus the class name and a trailing colon, with no
        // id.
        assertEquals("VR:com.calrinor.wc.flexbom.FlexBOMPart:", rows.get(0).get("COMPONENTCLASS"));
        assertEquals("Shirt measurements", rows.get(1).get("COMPONENTNAME"));
        assertEquals(1, FlexSpecQuery.getSpeclessComponents(product).size());
    }

    /** Search by criteria: only the product is given (the season's missing key reads as "null", no season). */
    @Test
    void specsByCriteria() throws Exception {
        // The criteria map carries the product's object id under "productId". The search runs
        // against the Specification type root, and getResults returns the row collection.
        Collection<?> rows = new FlexSpecQuery().findSpecsByCriteria(Map.of("productId", FormatHelper.getObjectId(product)),
            FlexTypeCache.getFlexTypeRoot("Specification"), null, null).getResults();
        assertEquals(1, rows.size());
        FlexObject row = (FlexObject) rows.iterator().next();
        assertEquals("Shirt spec", row.get("FLEXSPECIFICATION.SPECNAME"));
        assertEquals("Shirt", row.get("LCSPRODUCT.PRODUCTNAME"));
        // The row joins the spec, its product and its sourcing configuration master, so one search
        // yields all three names.
        assertEquals("Main source", row.get("LCSSOURCINGCONFIGMASTER.SOURCINGCONFIGNAME"));
    }

    @Test
    void existingSpecsOfTheOwner() throws Exception {
        Collection<?> specs = FlexSpecQuery.findExistingSpecs(product, null, null).getResults();
        assertEquals(1, specs.size());
        FlexObject spec = (FlexObject) specs.iterator().next();
        assertEquals("Shirt spec", spec.get("FLEXSPECIFICATION.SPECNAME"));
        assertEquals("Main source", spec.get("LCSSOURCINGCONFIGMASTER.SOURCINGCONFIGNAME"));
        // A product with a new master owns no specs, so the result is empty rather than the
        // shirt's spec.
        assertTrue(FlexSpecQuery.findExistingSpecs(new LCSProductOfOtherMaster().product(), null, null).getResults().isEmpty());
    }

    /** The link of a parent spec's master to a child spec's master, both specs of another product. */
    @Test
    void specToSpecLinksOfMasters() throws Exception {
        try (Statement st = StandInDatabase.getConnection().createStatement()) {
            // Product 766 is the latest iteration of master 765. Both specs below name 765 as
            // their owner reference, which ties spec ownership to the product master.
            st.execute("INSERT INTO LCSPRODUCT (IDA2A2, LATESTITERATIONINFO, IDA3MASTERREFERENCE, VERSIONIDA2VERSIONINFO) VALUES (766, 1, 765, 'A')");
            st.execute("INSERT INTO FLEXSPECMASTER (IDA2A2, CLASSNAMEA2A2, NAME) VALUES (760, 'com.calrinor.wc.specification.FlexSpecMaster', 'Parent spec'),"
                + " (762, 'com.calrinor.wc.specification.FlexSpecMaster', 'Child spec')");
            st.execute("INSERT INTO FLEXSPECIFICATION (IDA2A2, LATESTITERATIONINFO, IDA3MASTERREFERENCE, STATECHECKOUTINFO, IDA3SPECOWNERREFERENCE) VALUES"
                + " (761, 1, 760, 'c/i', 765), (763, 1, 762, 'c/i', 765)");
            // The link stores the child master 762 in IDA3A5 and the parent master 760 in IDA3B5.
            // findSpecToSpecLinks(parent, child) below matches exactly this one row.
            st.execute("INSERT INTO SPECTOSPECLINK (IDA2A2, CLASSNAMEA2A2, IDA3A5, IDA3B5) VALUES (764, 'com.calrinor.wc.specification.SpecToSpecLink', 762, 760)");
        }
        // Runs between the JDBC inserts and the id lookups below, and those lookups read rows that
        // were only inserted through SQL.
        ObjectStore.get().storeRows();
        FlexSpecMaster parent = (FlexSpecMaster) LCSQuery.findObjectById("OR:com.calrinor.wc.specification.FlexSpecMaster:760");
        FlexSpecMaster child = (FlexSpecMaster) LCSQuery.findObjectById("OR:com.calrinor.wc.specification.FlexSpecMaster:762");
        assertEquals(1, FlexSpecQuery.findSpecToSpecLinks(parent, child).size());
    }

    /** A second product, of its own master. */
    static class LCSProductOfOtherMaster {
        /**
         * Each call stores a new product with its own LCSPartMaster and the Product type. store
         * returns the persisted object, hence the cast.
         */
        LCSProduct product() throws Exception {
            LCSProduct other = new LCSProduct();
            other.setMaster(new LCSPartMaster());
            other.setFlexType(FlexTypeCache.getFlexTypeFromPath("Product"));
            return (LCSProduct) PersistenceHelper.manager.store(other);
        }
    }
}
