/*
 * Checks the default-value editor of the composite "blend" material attribute. The rendered HTML
 * must list its options and carry the stored default in a hidden field. The handler must turn the
 * submitted field back into the value to persist. Every test reloads the material data set, and
 * one test also changes the stored value list and the default locale.
 */
package com.calrinor.wc.flextype;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.lorlevik.core.components.rendering.guicomponents.ComboBox;
import com.lorlevik.core.lwc.client.rendering.guiHandlers.LWCDatatypeGuiHandler;
import com.lorlevik.core.lwc.common.view.AttributeDefinitionReadView;
import com.lorlevik.netmarkets.util.beans.NmCommandBean;

class CompositeDatatypeGuiHandlerTest
{
	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
	}

	@Test
	void defaultValueEditorOfACompositeAttribute() throws Exception
	{
		AttributeDefinitionReadView blend = TypeDefinitionHelper.getTypeDefView("com.calrinor.wc.material.LCSMaterial").getAttributeByName("blend");
		String html = LWCDatatypeGuiHandler.renderDefaultValueInput(blend, true);
		assertTrue(html.contains("<option value=\"cotton\">Cotton</option>"), html);
		assertTrue(html.contains("<option value=\"cotton 60\">Cotton 60.00%</option>"), html);
		// The stored default holds one "key percent" entry per component, joined by "|~*~|": here
		// cotton 60 and poly 40, which the option list above shows as "Cotton 60.00%".
		assertTrue(html.contains("id=\"defaultValueStorage\" name=\"defaultValueStorage\" value=\"cotton 60|~*~|poly 40\""), html);
		assertTrue(html.contains("id=\"localizedDecimalCharacterSeparator\""), html);

		Map<String, String> form = new HashMap<String, String>();
		form.put("defaultValueStorage", "cotton 55|~*~|poly 45");
		// Whatever the request sends in defaultValueStorage comes back unchanged as the value to
		// persist.
		assertEquals("cotton 55|~*~|poly 45", LWCDatatypeGuiHandler.getHandler(blend).getDefaultValueToPersist(blend, new NmCommandBean(form)));
		// A request without the defaultValueStorage field gives null rather than an empty
		// composite.
		assertNull(LWCDatatypeGuiHandler.getHandler(blend).getDefaultValueToPersist(blend, new NmCommandBean(new HashMap<String, String>())));

		AttributeDefinitionReadView name = TypeDefinitionHelper.getTypeDefView("com.calrinor.wc.material.LCSMaterial").getAttributeByName("name");
		// The plain String attribute "name" has no GUI handler, so rendering its default editor
		// throws.
		assertThrows(wt.util.WTException.class, () -> LWCDatatypeGuiHandler.renderDefaultValueInput(name, true), "no handler for String");
	}

	/** A select list hidden and not rendered while hidden draws nothing. */
	@Test
	void hiddenComboBoxIsNotDrawn()
	{
		ComboBox box = new ComboBox();
		box.setValues(List.of("Cotton"));
		box.setHidden(true);
		assertEquals("", box.draw());
	}

	@Test
	void commaLocaleKeepsAKeyWithAComma() throws Exception
	{
		try (java.sql.Statement st = wt.pds.StandInDatabase.getConnection().createStatement())
		{
			// Row 1012 gets a value list whose second key, "wool,silk", itself contains a comma,
			// so a comma cannot be taken as a decimal separator everywhere.
			st.executeUpdate("UPDATE FLEXTYPEATTRIBUTE SET ATTVALUELIST = 'cotton=Cotton;wool,silk=Wool and silk' WHERE IDA2A2 = 1012");
		}
		// Cleared so the next type lookup reads the altered row instead of the definition cached
		// before the update.
		FlexTypeCache.clear();
		AttributeDefinitionReadView blend = TypeDefinitionHelper.getTypeDefView("com.calrinor.wc.material.LCSMaterial").getAttributeByName("blend");
		Map<String, String> form = new HashMap<String, String>();
		// German input: each number uses a decimal comma, "12,5" and "87,5".
		form.put("defaultValueStorage", "wool,silk 12,5|~*~|cotton 87,5");
		Locale before = Locale.getDefault();
		// With GERMANY as the default locale the handler is expected to return "wool,silk
		// 12.5|~*~|cotton 87.5": the numbers change to a decimal point and the comma inside the
		// key stays.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			assertEquals("wool,silk 12.5|~*~|cotton 87.5", LWCDatatypeGuiHandler.getHandler(blend).getDefaultValueToPersist(blend, new NmCommandBean(form)));
		}
		finally
		{
			// Restored in finally so that a failed assertion does not leave later tests parsing
			// numbers as German.
			Locale.setDefault(before);
		}
	}
}
