/*
 * Runs the jobs triggered by type definitions against the material data set. One test fires a type
 * update through the service manager, using the helper of the service test. It then checks that
 * the product sub type's names, attributes and layout were copied onto its placeholder twin, and
 * that the cache sees the new name. The other test drives the enumeration provider for attribute
 * mapping through an init string of "#"-separated key=value pairs.
 */
package com.calrinor.wc.flextype;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.flextype.dynamicEnum.provider.AttributeMappingEnumerationInfoProvider;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationEntryInfo;
import com.lorlevik.core.lwc.common.dynamicEnum.EnumerationInfoManager;

import wt.services.ManagerServiceFactory;
import wt.type.TypeModificationEvent.EVENT_TYPES;

class TypeDefinitionJobsTest
{
	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
		// A fresh manager for each test, so the type synchronizer is registered anew against this
		// test's data.
		ManagerServiceFactory.reset();
	}

	@AfterEach
	void stop()
	{
		ManagerServiceFactory.reset();
	}

	@Test
	void updatedTypeIsSynchronizedOntoItsTwin() throws Exception
	{
		// A POST_UPDATE_TYPE event with no attribute list is enough to start the synchronization
		// of type 501 from the Apparel product type.
		StandardFlexTypeServiceTest.fire(ManagerServiceFactory.getDefault(), EVENT_TYPES.POST_UPDATE_TYPE, "com.calrinor.wc.product.LCSProduct$Apparel", null);
		assertEquals("Apparel Products", StandInServer.value("SELECT DISPLAYNAME FROM FLEXTYPE WHERE IDA2A2 = 501"));
		assertEquals("Fit (product)", StandInServer.value("SELECT ATTDISPLAY FROM FLEXTYPEATTRIBUTE WHERE IDA2A2 = 5011"), "a synchronized attribute");
		assertEquals("How the garment sits", TypeDefinitionHelper.getTypeDefView("com.calrinor.wc.placeholder.Placeholder$Apparel").getAttributeByName("fit").getPropertyValueByName("description").getValue());
		assertEquals("Sizes", StandInServer.value("SELECT ATTDISPLAY FROM FLEXTYPEATTRIBUTE WHERE IDA2A2 = 5012"));
		assertEquals("Main product layout", StandInServer.value("SELECT DISPLAYNAME FROM FLEXTYPELAYOUT WHERE TYPEID = 501"));
		assertEquals("Apparel Products", FlexTypeCache.getFlexType("501").getTypeDisplayName(), "the cache reads the stored type again");
	}

	@Test
	void attributeMappingEnumerationListsMappablePlaceholderAttributes() throws Exception
	{
		// propertyHolderId names the FlexTypeAttribute row 4011, whose type decides which
		// placeholder attributes may be offered.
		String init = "locale=en_US,fr#defaultLocale=en_US#autoSort=true#propertyHolderId=OR:com.calrinor.wc.flextype.FlexTypeAttribute:4011";
		Set<EnumerationEntryInfo> entries = new EnumerationInfoManager().getEnumerationEntryInfos(AttributeMappingEnumerationInfoProvider.class.getName(), init);
		assertEquals(2, entries.size(), entries.toString());
		// autoSort=true: by display name (Cut, Fit), not in attribute order (fit, cut)
		Iterator<EnumerationEntryInfo> i = entries.iterator();
		assertEquals("Cut", i.next().getLocalizableProperty("displayName", Locale.US));
		EnumerationEntryInfo e = i.next();
		// An entry name joins the placeholder type name and the attribute key with the provider's
		// delimiter.
		assertEquals("com.calrinor.wc.placeholder.Placeholder$Apparel" + AttributeMappingEnumerationInfoProvider.ENUM_DELIMITER + "fit", e.getName());
		assertEquals("Fit", e.getLocalizableProperty("displayName", Locale.FRENCH));

		String onMaterial = "locale=en_US#defaultLocale=en_US#autoSort=true#propertyHolderId=OR:com.calrinor.wc.flextype.FlexTypeAttribute:1001";
		// Row 1001 belongs to a material type, so the list is empty.
		assertTrue(new EnumerationInfoManager().getEnumerationEntryInfos(AttributeMappingEnumerationInfoProvider.class.getName(), onMaterial).isEmpty(), "only product types map placeholder attributes");
		// An init string without propertyHolderId makes the lookup throw.
		assertThrows(wt.util.WTException.class, () -> new EnumerationInfoManager().getEnumerationEntryInfos(AttributeMappingEnumerationInfoProvider.class.getName(), "locale=en_US"));
	}
}
