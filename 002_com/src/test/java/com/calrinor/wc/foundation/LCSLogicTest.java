/*
 * Covers the persistence and derivation logic shared by flex objects, using materials built from
 * type paths in the material data set. The material helper creates an unsaved object with a new
 * master, a type and a name; the tests then persist, copy, version, derive, delete, bulk-update or
 * default it. They check the results through the query layer and direct SQL. A plugin can be
 * registered through a system property; it points at record, which appends to the static EVENTS
 * list.
 */
package com.calrinor.wc.foundation;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.flextype.FlexTypeAttribute;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.material.LCSMaterial;
import com.calrinor.wc.material.LCSMaterialMaster;
import com.calrinor.wc.moa.LCSMOAObject;
import com.calrinor.wc.util.FormatHelper;
import com.calrinor.wc.util.LCSException;

import wt.fc.ObjectReference;
import wt.fc.WTObject;
import wt.util.WTException;

class LCSLogicTest
{
	/**
	 * Static because the plugin manager calls record as a static method; cleared before each test
	 * so only its own calls count.
	 */
	static final List<String> EVENTS = new ArrayList<String>();

	/** A plugin method (registered in the test) that records the events it is called for. */
	public static void record(WTObject obj)
	{
		// Stores the persisted flag as text, so "true" shows the plugin ran after the object was
		// stored.
		EVENTS.add(String.valueOf(obj.getPersistInfo().isPersisted()));
	}

	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
		// Clearing here, not after, also drops entries left by a test that failed midway.
		EVENTS.clear();
	}

	static LCSMaterial material(String type, String name) throws Exception
	{
		LCSMaterial m = new LCSMaterial();
		m.setMaster(new LCSMaterialMaster());
		// Type paths use a backslash between levels, as in "Material\\Fabric".
		m.setFlexType(FlexTypeCache.getFlexTypeFromPath(type));
		m.setValue("name", name);
		return m;
	}

	@Test
	void persistStoresTheObjectAndReadsItBack() throws Exception
	{
		// The plugin is registered as "key|value" pairs joined by "^": target class and type,
		// plugin class and method, event and priority. It is hooked to POST_CREATE_PERSIST.
		System.setProperty(LCSPluginManager.PREFIX + "1", "targetClass|com.calrinor.wc.material.LCSMaterial^targetType|ALL^pluginClass|" + LCSLogicTest.class.getName() + "^pluginMethod|record^event|POST_CREATE_PERSIST^priority|1");
		try
		{
			LCSMaterial m = material("Material\\Fabric", "Denim");
			m.setValue("weight", 2.5);
			LCSMaterial saved = (LCSMaterial) LCSLogic.persist(m);
			// Exactly one call, made after creation; the later update must not add a second entry.
			assertEquals(Arrays.asList("true"), EVENTS);

			LCSMaterial read = (LCSMaterial) LCSQuery.findObjectById(FormatHelper.getObjectId(saved));
			assertEquals("Denim", read.getValue("name"));
			assertEquals("Fabric", read.getFlexType().getTypeName());
			assertEquals("INWORK", read.getLifeCycleState().toString());
			assertEquals("Denim", StandInServer.value("SELECT NAME FROM LCSMATERIAL WHERE IDA2A2 = " + read.getPersistInfo().getObjectIdentifier().getId()));

			read.setValue("weight", 3.0);
			LCSMaterial updated = (LCSMaterial) LCSLogic.persist(read);
			// Persisting the read object again updates the same row instead of creating a new one.
			assertEquals(saved.getPersistInfo().getObjectIdentifier(), updated.getPersistInfo().getObjectIdentifier());
			assertEquals(3.0, StandInServer.value("SELECT WEIGHT FROM LCSMATERIAL WHERE NAME = 'Denim'"));
		}
		finally
		{
			// Cleared in finally so the plugin does not fire in tests that run later.
			System.clearProperty(LCSPluginManager.PREFIX + "1");
		}
	}

	@Test
	void uniqueValueIsRefusedForAnotherObjectOnly() throws Exception
	{
		LCSMaterial first = (LCSMaterial) LCSLogic.persist(material("Material", "Twill"));
		// Persisting the same object again is allowed, since the unique value belongs to itself.
		LCSLogic.persist(first);
		// "twill" differs from "Twill" only in case and is of a sub type, yet it is refused as a
		// duplicate.
		LCSException e = assertThrows(LCSException.class, () -> LCSLogic.persist(material("Material\\Fabric", "twill")));
		assertTrue(e.getLocalizedMessage().contains("must be unique"), e.getLocalizedMessage());
	}

	@Test
	void copyAndNewVersion() throws Exception
	{
		LCSMaterial orig = (LCSMaterial) LCSLogic.persist(material("Material", "Canvas"));
		LCSMaterial copy = (LCSMaterial) orig.copy();
		// A copy needs its own master; with LCSLogic.COPY it is stored as a separate object with a
		// different master id.
		copy.setMaster(new LCSMaterialMaster());
		copy.setValue("name", "Canvas copy");
		LCSMaterial savedCopy = (LCSMaterial) LCSLogic.persist(copy, false, LCSLogic.COPY, orig);
		assertNotEquals(orig.getMasterId(), savedCopy.getMasterId());

		LCSMaterial b = (LCSMaterial) orig.copy();
		b.setVersionIdentifier(new wt.vc.VersionIdentifier("B"));
		// The same master with version B: the master id stays, the branch changes, and B becomes
		// the latest iteration.
		LCSMaterial savedB = (LCSMaterial) LCSLogic.persist(b, false, null, orig);
		assertEquals(orig.getMasterId(), savedB.getMasterId());
		assertNotEquals(orig.getBranchIdentifier(), savedB.getBranchIdentifier());
		assertEquals("B", com.calrinor.wc.util.VersionHelper.latestIterationOf(orig.getMaster()).getVersionIdentifier().getValue());
	}

	/** Revisions go on from Z to AA: the latest version is AA. */
	@Test
	void latestVersionPastZ() throws Exception
	{
		LCSMaterial z = material("Material", "Drill");
		z.setVersionIdentifier(new wt.vc.VersionIdentifier("Z"));
		z = (LCSMaterial) LCSLogic.persist(z);
		LCSMaterial aa = (LCSMaterial) z.copy();
		aa.setVersionIdentifier(new wt.vc.VersionIdentifier("AA"));
		LCSLogic.persist(aa, false, null, z);
		assertEquals("AA", com.calrinor.wc.util.VersionHelper.latestIterationOf(z.getMaster()).getVersionIdentifier().getValue());
	}

	@Test
	void deriveFillsSequenceFormulasAndStrings() throws Exception
	{
		LCSMaterial m = material("Material", "Linen");
		m.setValue("weight", 1.5);
		m.setValue("width", 4.0);
		m.setValue("colorway", "blue");
		LCSLogic.deriveFlexTypeValues(m);
		// Area is expected to be 6.0 from weight 1.5 and width 4.0.
		assertEquals(6.0, ((Number) m.getValue("area")).doubleValue(), 1e-9);
		// The sequence gives the first material code, 1, and keeps it on the second derivation
		// below rather than drawing the next number.
		assertEquals(1L, ((Number) m.getValue("materialCode")).longValue());
		// The description joins the name and the colorway, with "blue" capitalized to "Blue".
		assertEquals("Linen-Blue", m.getValue("description"));
		LCSLogic.deriveFlexTypeValues(m);
		assertEquals(1L, ((Number) m.getValue("materialCode")).longValue(), "a sequence value is kept");
	}

	@Test
	void formulaCycleIsRefused() throws Exception
	{
		try (java.sql.Statement st = wt.pds.StandInDatabase.getConnection().createStatement())
		{
			// Row 1002 now derives from area, which the test expects to close a loop among the
			// float formulas.
			st.executeUpdate("UPDATE FLEXTYPEATTRIBUTE SET ATTDERIVEDFROM = 'area / 2' WHERE IDA2A2 = 1002");
		}
		FlexTypeCache.clear();
		WTException e = assertThrows(WTException.class, () -> LCSLogic.sortDerivedAttributes(FlexTypeCache.getFlexTypeRoot("Material").getAllAttributes(),
				Arrays.asList(com.calrinor.wc.flextype.variabletype.VariableType.VariableTypeEnum.FLOAT)));
		assertTrue(e.getMessage().contains("deriving order"), e.getMessage());
	}

	@Test
	void formulaWithNoNumberResultIsRefused() throws Exception
	{
		try (java.sql.Statement st = wt.pds.StandInDatabase.getConnection().createStatement())
		{
			// A comparison yields no number, so deriving the attribute of row 1004 must fail.
			st.executeUpdate("UPDATE FLEXTYPEATTRIBUTE SET ATTDERIVEDFROM = 'weight > width' WHERE IDA2A2 = 1004");
		}
		FlexTypeCache.clear();
		LCSMaterial m = material("Material", "Lawn");
		m.setValue("weight", 1.5);
		m.setValue("width", 4.0);
		LCSException e = assertThrows(LCSException.class, () -> LCSLogic.deriveFlexTypeValues(m));
		assertTrue(e.getLocalizedMessage().contains("could not be calculated"), e.getLocalizedMessage());
	}

	@Test
	void deleteRemovesTheObjectWithItsMultiObjectRows() throws Exception
	{
		LCSMaterial m = (LCSMaterial) LCSLogic.persist(material("Material", "Satin"));
		FlexTypeAttribute notes = m.getFlexType().getAttribute("notes");
		for (int i = 0; i < 2; i++)
		{
			LCSMOAObject row = new LCSMOAObject();
			// Each row gets the reference type of the "notes" attribute, the material as owner and
			// the attribute's id, which together tie it to that attribute of that material.
			row.setFlexType(notes.getRefType());
			row.setOwnerReference(ObjectReference.newObjectReference(m));
			row.setFlexTypeAttributeId(notes.getPersistInfo().getObjectIdentifier().getId());
			row.setValue("note", "n" + i);
			LCSLogic.persist(row);
		}
		assertEquals(2L, StandInServer.value("SELECT COUNT(*) FROM LCSMOAOBJECT"));
		LCSLogic.deleteObject(m);
		assertEquals(0L, StandInServer.value("SELECT COUNT(*) FROM LCSMOAOBJECT"));
		assertEquals(0L, StandInServer.value("SELECT COUNT(*) FROM LCSMATERIAL"));
		// After deletion, looking the object up by its old id throws.
		assertThrows(WTException.class, () -> LCSQuery.findObjectById(FormatHelper.getObjectId(m)));
	}

	@Test
	void bulkUpdateParsesInTheRequestLocaleAndClears() throws Exception
	{
		LCSMaterial m = material("Material", "Velvet");
		m.setValue("width", 2.0);
		m = (LCSMaterial) LCSLogic.persist(m);
		FlexObject row = new FlexObject();
		// In the de_DE request locale "1.234,5" parses to 1234.5.
		row.put("WEIGHT", "1.234,5");
		// "!CLR" clears the width that was stored as 2.0, so it reads back as null.
		row.put("WIDTH", "!CLR");
		row.put("LAUNCHDATEDATESTRING", "03/04/2025");
		row.put("requestLocale", "de_DE");
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		// Rows are keyed by the numeric object id, to which the id prefix passed to bulkUpdate is
		// prepended.
		data.put(String.valueOf(m.getPersistInfo().getObjectIdentifier().getId()), row);
		new com.calrinor.wc.material.LCSMaterialSupplierLogic().bulkUpdate(data, "OR:com.calrinor.wc.material.LCSMaterial:", "MATERIAL", null);

		LCSMaterial read = (LCSMaterial) LCSQuery.findObjectById(FormatHelper.getObjectId(m));
		assertEquals(1234.5, read.getValue("weight"));
		assertNull(read.getValue("width"));
		assertEquals("03/04/2025", FormatHelper.format((java.util.Date) read.getValue("launchDate")));

		FlexObject bad = new FlexObject();
		// Clearing the required name is refused for the whole update.
		bad.put("NAME", "!clr");
		data.put(String.valueOf(m.getPersistInfo().getObjectIdentifier().getId()), bad);
		LCSException e = assertThrows(LCSException.class, () -> new com.calrinor.wc.material.LCSMaterialSupplierLogic().bulkUpdate(data, "OR:com.calrinor.wc.material.LCSMaterial:", "MATERIAL", null));
		assertTrue(e.getLocalizedMessage().contains("required"), e.getLocalizedMessage());
	}

	@Test
	void defaultsSyncAndFolder() throws Exception
	{
		LCSMaterial m = material("Material\\Fabric", "Tweed");
		// Fabric defaults: colorway red, content cotton, and a launch date that formats as
		// 01/15/2024.
		LCSLogic.setFlexTypedDefaults(m, "MATERIAL", null);
		assertEquals("red", m.getValue("colorway"));
		assertEquals("cotton", m.getValue("content"));
		assertEquals("01/15/2024", FormatHelper.format((java.util.Date) m.getValue("launchDate")));

		LCSMaterial other = material("Material", "Other");
		// Only attributes that the target's type has are copied: colorway arrives, content does
		// not.
		LCSLogic.syncAttributes(m, other, Arrays.asList("colorway", "content"));
		assertEquals("red", other.getValue("colorway"));
		assertNull(other.getValue("content"), "Material has no content attribute");

		LCSLogic.assignFolder("/Materials", m);
		// "/Materials" resolves below "/Default/RFA"; an unknown folder leaves the path null
		// instead of throwing.
		assertEquals("/Default/RFA/Materials", m.getFolderPath());
		LCSLogic.assignFolder("/Nowhere", other);
		assertNull(other.getFolderPath());
	}
}
