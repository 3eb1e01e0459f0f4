/*
 * Tests the links between a material and its suppliers. Before each test a material is stored
 * along with two suppliers: one whose master is marked as placeholder and one real supplier. The
 * links helper counts latest-iteration LCSMATERIALSUPPLIER rows matching a SQL condition. The
 * tests follow how adding, saving and deleting links switch the placeholder link between active
 * and inactive.
 */
package com.calrinor.wc.material;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSLogic;
import com.calrinor.wc.supplier.LCSSupplier;
import com.calrinor.wc.supplier.LCSSupplierMaster;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;
import com.calrinor.wc.util.VersionHelper;

class LCSMaterialSupplierLogicTest
{
	LCSMaterial material;
	LCSSupplier placeholder, supplier;
	/**
	 * One logic instance for each test, as JUnit builds a new test object for every test method.
	 */
	LCSMaterialSupplierLogic logic = new LCSMaterialSupplierLogic();

	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
		material = new LCSMaterial();
		material.setMaster(new LCSMaterialMaster());
		material.setFlexType(FlexTypeCache.getFlexTypeRoot("Material"));
		material.setValue("name", "Jersey");
		material = (LCSMaterial) LCSLogic.persist(material);
		placeholder = supplier("placeholder", true);
		supplier = supplier("Mill One", false);
	}

	static LCSSupplier supplier(String name, boolean isPlaceholder) throws Exception
	{
		LCSSupplierMaster master = new LCSSupplierMaster();
		master.setPlaceholder(isPlaceholder);
		LCSSupplier s = new LCSSupplier();
		s.setMaster(master);
		s.setFlexType(FlexTypeCache.getFlexTypeRoot("Supplier"));
		s.setValue("name", name);
		// The persisted object is returned, so its master has an id that links can refer to.
		return (LCSSupplier) LCSLogic.persist(s);
	}

	long links(String where) throws Exception
	{
		// Only latest iterations are counted, so saving a new iteration does not inflate the
		// count.
		return (Long) StandInServer.value("SELECT COUNT(*) FROM LCSMATERIALSUPPLIER WHERE LATESTITERATIONINFO = 1 AND " + where);
	}

	@Test
	void addSaveDeleteAndPlaceholderToggle() throws Exception
	{
		logic.addMaterialSuppliers(material, Arrays.asList(FormatHelper.getObjectId(placeholder), FormatHelper.getObjectId(supplier)));
		// Adding a real supplier next to the placeholder deactivates the placeholder's link.
		assertEquals(1, links("PLACEHOLDER = 1 AND ACTIVE = 0"), "the placeholder link is deactivated by a real supplier");
		assertEquals(1, links("PLACEHOLDER = 0 AND ACTIVE = 1 AND PRICE = 9.5"), "the link has the type's defaults");

		LCSMaterialSupplier ms = LCSMaterialSupplierQuery.findMaterialSupplier((LCSMaterialMaster) material.getMaster(), supplier.getMaster());
		ms.setValue("price", 12.0);
		LCSMaterialSupplier saved = logic.saveMaterialSupplier(ms);
		assertEquals(ms.getBranchIdentifier(), saved.getBranchIdentifier());
		// Saving keeps the branch and moves the iteration from A.1 to A.2, checked in.
		assertEquals("A.2", saved.getVersionDisplayIdentifier());
		assertEquals(1, links("PRICE = 12.0 AND STATECHECKOUTINFO = 'c/i'"));

		logic.addMaterialSuppliers(material, Arrays.asList(FormatHelper.getObjectId(supplier)));
		assertEquals(1, links("PLACEHOLDER = 0"), "adding the same supplier again reuses its link");

		// The latest iteration is deleted. With no real supplier left, the placeholder link is
		// active again.
		logic.deleteMaterialSupplier((LCSMaterialSupplier) VersionHelper.latestIterationOf(saved.getMaster()));
		assertEquals(0, links("PLACEHOLDER = 0"));
		assertEquals(1, links("PLACEHOLDER = 1 AND ACTIVE = 1"), "the placeholder link comes back");
	}

	@Test
	void savingANewLinkOfLinkedSupplierGivesTheStoredLink() throws Exception
	{
		logic.addMaterialSuppliers(material, Arrays.asList(FormatHelper.getObjectId(placeholder), FormatHelper.getObjectId(supplier)));
		LCSMaterialSupplier stored = LCSMaterialSupplierQuery.findMaterialSupplier((LCSMaterialMaster) material.getMaster(), supplier.getMaster());
		LCSMaterialSupplier ms = LCSMaterialSupplier.newLCSMaterialSupplier();
		ms.setMaster(new LCSMaterialSupplierMaster());
		ms.setSupplierMaster((LCSSupplierMaster) supplier.getMaster());
		ms.setMaterialMaster((LCSMaterialMaster) material.getMaster());
		// A new, unsaved link for a pair that is already linked saves as the stored link, with the
		// same object id and no second row.
		LCSMaterialSupplier saved = logic.saveMaterialSupplier(ms);
		assertEquals(FormatHelper.getObjectId(stored), FormatHelper.getObjectId(saved));
		assertEquals(1, links("PLACEHOLDER = 0"));
	}

	@Test
	void deleteIsRefusedWhileUsed() throws Exception
	{
		logic.addMaterialSuppliers(material, Arrays.asList(FormatHelper.getObjectId(placeholder), FormatHelper.getObjectId(supplier)));
		LCSMaterialSupplier ms = LCSMaterialSupplierQuery.findMaterialSupplier((LCSMaterialMaster) material.getMaster(), supplier.getMaster());
		try (java.sql.Statement st = wt.pds.StandInDatabase.getConnection().createStatement())
		{
			// A BOM link row pointing at the link's master marks it as in use.
			st.executeUpdate("INSERT INTO FLEXBOMLINK (IDA2A2, IDA3A5, IDA3MATERIALSUPPLIERMASTERRE) VALUES (1, 7, " + ms.getMasterId() + ")");
		}
		LCSException e = assertThrows(LCSException.class, () -> logic.delete(ms));
		assertTrue(e.getLocalizedMessage().contains("used in a BOM"), e.getLocalizedMessage());
		assertEquals(1, links("PLACEHOLDER = 0"));
		// Saving the material through this logic is also expected to fail while the link is in
		// use.
		assertThrows(LCSException.class, () -> logic.save(material));
	}
}
