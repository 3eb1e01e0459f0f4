/*
 * Exercises the flex type service inside the service manager: what it registers on startup, and
 * how it reacts to type-modification events. The shared fire helper builds the event data and
 * dispatches a vetoable event through the manager. A PRE event is always followed by its POST
 * counterpart, as a real type change would send them. After such events the tests check the
 * database tables and the type cache.
 */
package com.calrinor.wc.flextype;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.validators.FlexTypeValidatorHelper;
import com.calrinor.wc.material.LCSMaterial;
import com.calrinor.wc.material.LCSMaterialMaster;
import com.calrinor.wc.foundation.LCSLogic;
import com.lorlevik.core.lwc.common.layouts.LayoutComponentHandlerHelper;

import wt.fc.PersistenceHelper;
import wt.services.ManagerService;
import wt.services.ManagerServiceFactory;
import wt.type.DeletedAttInfo;
import wt.type.TypeModificationEvent;
import wt.type.TypeModificationEvent.EVENT_DATA_KEYS;
import wt.type.TypeModificationEvent.EVENT_TYPES;

class StandardFlexTypeServiceTest
{
	/**
	 * Freshly obtained for each test after the reset, so its listeners are those registered by
	 * this startup only.
	 */
	ManagerService manager;

	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
		// The reset comes after the data is loaded, so the default manager starts its services
		// against the new data.
		ManagerServiceFactory.reset();
		manager = ManagerServiceFactory.getDefault();
	}

	@AfterEach
	void stop()
	{
		// Reset again so listeners registered here do not reach the next test class.
		ManagerServiceFactory.reset();
	}

	/**
	 * Puts the type name and attribute infos under their keys in an EnumMap. It then dispatches
	 * the event under the key built from the event type's name, the same key the assertions use
	 * with getEventListeners. atts may be null for type-level events.
	 */
	static void fire(ManagerService m, EVENT_TYPES type, String typeName, ArrayList<DeletedAttInfo> atts) throws Exception
	{
		Map<EVENT_DATA_KEYS, Object> target = new EnumMap<EVENT_DATA_KEYS, Object>(EVENT_DATA_KEYS.class);
		target.put(EVENT_DATA_KEYS.TYPE_NAME, typeName);
		target.put(EVENT_DATA_KEYS.ATT_INFOS, atts);
		m.dispatchVetoableEvent(new TypeModificationEvent(type, target), TypeModificationEvent.generateEventKey(type.name()));
	}

	@Test
	void startedByTheServiceManagerWithItsRegistrations() throws Exception
	{
		assertTrue(manager.getService(FlexTypeService.class.getName()) instanceof StandardFlexTypeService);
		assertTrue(FlexTypeValidatorHelper.isRegistered());
		assertEquals(1, LayoutComponentHandlerHelper.getAttributeFilters().size());
		// A single listener for type updates, the type synchronizer; two listeners for attribute
		// deletion.
		assertEquals(1, manager.getEventListeners(TypeModificationEvent.generateEventKey("POST_UPDATE_TYPE")).size(), "the type synchronizer");
		assertEquals(2, manager.getEventListeners(TypeModificationEvent.generateEventKey("PRE_DELETE_ATT")).size());

		FlexTypeService service = (FlexTypeService) manager.getService(FlexTypeService.class.getName());
		// Preload creates the product folder, checked by path right after.
		service.systemSetupPreLoad();
		assertEquals(1L, StandInServer.value("SELECT COUNT(*) FROM WTFOLDER WHERE FOLDERPATH = '/Default/RFA/Products'"));
		service.systemSetupPostLoad();

		((StandardFlexTypeService) service).removeDeleteEventListeners();
		assertEquals(0, manager.getEventListeners(TypeModificationEvent.generateEventKey("PRE_DELETE_ATT")).size());
	}

	@Test
	void deletedNumericAttributeIsZeroedAndDroppedFromViews() throws Exception
	{
		LCSMaterial m = new LCSMaterial();
		m.setMaster(new LCSMaterialMaster());
		m.setFlexType(FlexTypeCache.getFlexTypeRoot("Material"));
		m.setValue("name", "Felt");
		LCSLogic.persist(m);
		LCSMaterial m2 = new LCSMaterial();
		m2.setMaster(new LCSMaterialMaster());
		m2.setFlexType(FlexTypeCache.getFlexTypeRoot("Material"));
		m2.setValue("name", "Wool");
		m2.setValue("thickness", 2.5);
		LCSLogic.persist(m2);

		String type = "com.calrinor.wc.material.LCSMaterial";
		ArrayList<DeletedAttInfo> atts = new ArrayList<DeletedAttInfo>();
		// The deleted attribute is identified by its column-backed internal name
		// "typeInfo.ptc_dbl_1" together with the key "thickness".
		atts.add(new DeletedAttInfo(new FlexAttributeTypeIdentifier(new FlexTypeIdentifier(type, type), "typeInfo.ptc_dbl_1"), "thickness"));
		fire(manager, EVENT_TYPES.PRE_DELETE_ATT, type, atts);
		fire(manager, EVENT_TYPES.POST_DELETE_ATT, type, atts);

		// Felt never had a thickness, so its column reads 0.0 after the deletion, while Wool keeps
		// the 2.5 it was stored with.
		assertEquals(0.0, StandInServer.value("SELECT PTC_DBL_1 FROM LCSMATERIAL WHERE NAME = 'Felt'"));
		assertEquals(2.5, StandInServer.value("SELECT PTC_DBL_1 FROM LCSMATERIAL WHERE NAME = 'Wool'"));
		// Every view reference to "thickness" is gone, while the one for "name" stays.
		assertEquals(0L, StandInServer.value("SELECT COUNT(*) FROM FLEXVIEWATTRIBUTE WHERE ATTKEY = 'thickness'"));
		assertEquals(1L, StandInServer.value("SELECT COUNT(*) FROM FLEXVIEWATTRIBUTE WHERE ATTKEY = 'name'"));

		// an attribute of a sub type: its access rules and view rows go too
		FlexType apparel = FlexTypeCache.getFlexType("401");
		// Two deny rules on the Apparel sub type; only the rule for the deleted attribute may
		// disappear.
		PersistenceHelper.manager.store(new AttributeAccessRule(apparel, "sizeCount", "VIEW_ACCESS", "DENY", "Buyers", null));
		PersistenceHelper.manager.store(new AttributeAccessRule(apparel, "fit", "VIEW_ACCESS", "DENY", "Buyers", null));
		String sub = "com.calrinor.wc.product.LCSProduct$Apparel";
		// The sub type is named with "$Apparel" and points to LCSProduct as its root; the deleted
		// attribute's key and internal name are both "sizeCount".
		atts.set(0, new DeletedAttInfo(new FlexAttributeTypeIdentifier(new FlexTypeIdentifier(sub, "com.calrinor.wc.product.LCSProduct"), "sizeCount"), "sizeCount"));
		fire(manager, EVENT_TYPES.PRE_DELETE_ATT, sub, atts);
		fire(manager, EVENT_TYPES.POST_DELETE_ATT, sub, atts);
		// The remaining rule must be the one for "fit", and only that one.
		assertEquals("fit", FlexTypeCache.getAttributeACLs(apparel, "VIEW_ACCESS").iterator().next().getAttributeKey());
		assertEquals(1, FlexTypeCache.getAttributeACLs(apparel, "VIEW_ACCESS").size());
		assertEquals(0L, StandInServer.value("SELECT COUNT(*) FROM FLEXVIEWATTRIBUTE WHERE TYPEID = 401"));

		// A type deletion needs no attribute list. It clears the view references of the type and
		// its children, so the table ends empty.
		fire(manager, EVENT_TYPES.PRE_DELETE_TYPE, type, null);
		assertEquals(0L, StandInServer.value("SELECT COUNT(*) FROM FLEXVIEWATTRIBUTE"), "the type's and its children's view references");
	}

	@Test
	void numericAttributeDeletedAfterAnotherAttributeIsZeroed() throws Exception
	{
		LCSMaterial m = new LCSMaterial();
		m.setMaster(new LCSMaterialMaster());
		m.setFlexType(FlexTypeCache.getFlexTypeRoot("Material"));
		m.setValue("name", "Felt");
		LCSLogic.persist(m);

		String type = "com.calrinor.wc.material.LCSMaterial";
		ArrayList<DeletedAttInfo> atts = new ArrayList<DeletedAttInfo>();
		// "colorway" comes first so the numeric attribute is not the head of the list; zeroing
		// must still reach the second entry.
		atts.add(new DeletedAttInfo(new FlexAttributeTypeIdentifier(new FlexTypeIdentifier(type, type), "colorway"), "colorway"));
		atts.add(new DeletedAttInfo(new FlexAttributeTypeIdentifier(new FlexTypeIdentifier(type, type), "typeInfo.ptc_dbl_1"), "thickness"));
		fire(manager, EVENT_TYPES.PRE_DELETE_ATT, type, atts);
		fire(manager, EVENT_TYPES.POST_DELETE_ATT, type, atts);

		assertEquals(0.0, StandInServer.value("SELECT PTC_DBL_1 FROM LCSMATERIAL WHERE NAME = 'Felt'"));
	}
}
