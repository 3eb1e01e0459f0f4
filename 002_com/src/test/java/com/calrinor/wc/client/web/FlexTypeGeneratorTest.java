/*
 * Checks that FlexTypeGenerator draws detail pages, update forms, validation scripts, search
 * widgets, queries and result columns from the flex type of a material or product. Before each
 * test, the server data set is loaded into a new database. The tests read material 601 or product
 * 701, configure a generator by scope and look for fragments in the HTML, JSON or script it
 * returns. The search test inserts its own rows through JDBC and runs the generated query through
 * LCSQuery.
 */
package com.calrinor.wc.client.web;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.PreparedQueryStatement;
import com.calrinor.wc.db.SearchResults;
import com.calrinor.wc.flextype.FlexType;
import com.calrinor.wc.flextype.FlexTypeCache;
import com.calrinor.wc.foundation.LCSQuery;
import com.calrinor.wc.flextype.AttributeAccessRule;
import com.calrinor.wc.material.LCSMaterial;
import com.calrinor.wc.product.LCSProduct;
import com.calrinor.wc.util.XMLHelper;

import wt.fc.PersistenceHelper;
import wt.pds.StandInDatabase;

class FlexTypeGeneratorTest
{
	/**
	 * Reassigned by start before each test, and again in the display-name test after the type
	 * cache is cleared.
	 */
	LCSMaterial m;

	@BeforeEach
	void start() throws Exception
	{
		// Each call opens a new numbered in-memory database, so rows stored or inserted by one
		// test are gone in the next.
		StandInServer.start(StandInServer.DATA);
		m = (LCSMaterial) LCSQuery.findObjectById("OR:com.calrinor.wc.material.LCSMaterial:601");
		// The angle brackets show the escaping rules: the HTML details must hold "&lt;blue&gt;",
		// while the JSON display keeps the raw text.
		m.setValue("name", "Denim <blue>");
	}

	@Test
	void detailsShowTheGroupsInOrderWithFormattedValues() throws Exception
	{
		FlexTypeGenerator g = new FlexTypeGenerator();
		g.setScope("MATERIAL");
		String html = g.generateDetails(m);
		// Group order is checked by position: General must start before Details in the page.
		assertTrue(html.indexOf("&nbsp;General:") < html.indexOf("&nbsp;Details:"), html);
		assertTrue(html.contains(">Denim &lt;blue&gt;</td>"), html);
		// Each assertion pins one format: a currency with two decimals and its unit, a
		// month/day/year date, a multi-value list joined by commas, a composite as name and
		// percentage pairs, and a reference drawn as a link.
		assertTrue(html.contains(">12.90 EUR</td>"), html);
		assertTrue(html.contains(">01/15/2024</td>"), html);
		assertTrue(html.contains(">denim, indigo</td>"), html);
		assertTrue(html.contains(">Cotton 60%, Polyester 40%</td>"), html);
		assertTrue(html.contains(">Mill One (A)</a>"), html);
	}

	/** The product page (as main draws it): the groups of the product's PRODUCT attributes, not its PRODUCT-SEASON one. */
	@Test
	void productDetailsShowTheProductScopeGroups() throws Exception
	{
		LCSProduct p = (LCSProduct) LCSQuery.findObjectById("OR:com.calrinor.wc.product.LCSProduct:701");
		// Map.of gives an immutable map, so the entry is copied into a HashMap to make it
		// changeable; "typed" holds the product whose values are drawn.
		Map<String, Object> entry = new HashMap<String, Object>(Map.of("scope", "PRODUCT", "level", "PRODUCT", "label", "Product", "typed", p));
		FlexTypeGenerator g = new FlexTypeGenerator();
		g.setScopeLevelList(List.of(entry));
		// Only this one PRODUCT scope-level entry is given, and the assertion below expects no
		// season group in the page.
		g.setSingleLevel(true);
		String html = g.generateDetails(p);
		assertTrue(html.indexOf("&nbsp;Général:") < html.indexOf("&nbsp;Prix:") && html.contains(">Shirt</td>") && html.contains(">29.90 EUR</td>"), html);
		assertFalse(html.contains("Saison"), html);
		// The XML export of the same product must carry the product-scope attribute keys as well.
		String xml = new XMLHelper().generateXML(p, null, null, "1");
		assertTrue(xml.contains("key=\"productName\"") && xml.contains("key=\"retailPrice\""), xml);
	}

	@Test
	void updateFormWidgetsAndValidationFollowTheAccessRules() throws Exception
	{
		// red may only be set by Buyers; the session user is none
		PersistenceHelper.manager.store(new AttributeAccessRule(m.getFlexType(), "colorway", "UPDATE_ACCESS", "GRANT", "Buyers", "red"));
		FlexTypeGenerator g = new FlexTypeGenerator();
		g.setScope("MATERIAL");
		// Update mode draws editable widgets, so the required mark and the choice options filtered
		// by the stored access rule appear.
		g.setUpdate(true);
		String form = g.generateForm(m);
		assertTrue(form.contains("<span class=\"REQUIRED\">*</span>Name"), form);
		assertTrue(form.contains("<option value=\"blue\" selected>Blue</option>"), form);
		// Red is left out because only Buyers may set it, and the session user is not one of them.
		assertFalse(form.contains("<option value=\"red\""), form);
		// The form is drawn before the validation script is asked for, here and in the next test.
		assertTrue(g.generateFormValidation(m).contains("valRequiredStandardInput(document.MAINFORM.name"));
		// The JSON widget follows the same access rule, so its options map holds only blue.
		String json = g.drawFormWidgetNonHTML(m.getFlexType().getAttribute("colorway"), m, "colorway", false, null);
		assertTrue(json.startsWith("{\"widget\":\"choice\",\"name\":\"colorway\"") && json.contains("\"options\":{\"blue\":\"Blue\"}"), json);
		assertEquals("{\"widget\":\"display\",\"label\":\"Name\",\"attKey\":\"name\",\"value\":\"Denim <blue>\",\"format\":\"STRING_FORMAT\",\"markup\":false,\"image\":false}",
				g.drawDisplayNonHTML(m.getFlexType().getAttribute("name"), m, false, null));
	}

	/** A display name with a character above U+00FF (a typographic apostrophe) reaches the validation script as it is. */
	@Test
	void validationScriptKeepsDisplayNamesBeyondLatin1() throws Exception
	{
		try (Statement st = StandInDatabase.getConnection().createStatement())
		{
			// The display name of attribute row 1001 is changed directly in the database; the type
			// cache is then cleared and the material reloaded so the new name is read.
			st.executeUpdate("UPDATE FLEXTYPEATTRIBUTE SET ATTDISPLAY = 'Material\u2019s name' WHERE IDA2A2 = 1001");
		}
		FlexTypeCache.clear();
		m = (LCSMaterial) LCSQuery.findObjectById("OR:com.calrinor.wc.material.LCSMaterial:601");
		FlexTypeGenerator g = new FlexTypeGenerator();
		g.setScope("MATERIAL");
		g.setUpdate(true);
		g.generateForm(m);
		String script = g.generateFormValidation(m);
		assertTrue(script.contains("'Material\\u2019s name'"), script);
	}

	@Test
	void searchCriteriaAndResultColumnsFindTheRows() throws Exception
	{
		try (Statement st = StandInDatabase.getConnection().createStatement())
		{
			// All three rows are red materials of type 100; only Canvas is both in work and within
			// the weight range used below.
			st.executeUpdate("INSERT INTO LCSMATERIAL (IDA2A2, LATESTITERATIONINFO, NAME, WEIGHT, COLORWAY, STATESTATE, BRANCHIDA2TYPEDEFINITIONREFE) VALUES (2001, 1, 'Canvas', 5.5, 'red', 'INWORK', 100), (2002, 1, 'Chiffon', 0.8, 'red', 'INWORK', 100), (2003, 1, 'Burlap', 3.0, 'red', 'RELEASED', 100)");
		}
		FlexType type = m.getFlexType();
		FlexTypeGenerator g = new FlexTypeGenerator();
		g.setScope("MATERIAL");
		Map<String, String> criteria = new HashMap<String, String>();
		// Range criteria use From and To suffixes on the table-prefixed attribute key, while the
		// state criterion uses the column name STATESTATE.
		criteria.put("LCSMATERIAL_weightFrom", "1");
		criteria.put("LCSMATERIAL_weightTo", "6");
		criteria.put("LCSMATERIAL_colorway", "red");
		criteria.put("LCSMATERIAL_STATESTATE", "INWORK");
		String widgets = g.generateSearchCriteriaInput(type, criteria, true);
		assertTrue(widgets.contains("name=\"LCSMATERIAL_weightFrom\" id=\"LCSMATERIAL_weightFrom\" value=\"1\""), widgets);
		// The date attribute gets its From widget even though no date criterion was given.
		assertTrue(widgets.contains("name=\"LCSMATERIAL_launchDateFromDateString\""), widgets);

		PreparedQueryStatement statement = new PreparedQueryStatement();
		statement.appendFromTable("LCSMaterial");
		statement.appendSelectColumn("LCSMaterial", "idA2A2");
		// The search criteria are appended first, and the result columns are then added to the
		// statement that comes back.
		statement = g.appendQueryColumns(type, g.generateSearchCriteria(type, statement, criteria));
		SearchResults results = LCSQuery.runDirectQuery(statement);
		// Chiffon (0.8) fails the weight range 1 to 6 and Burlap fails the INWORK state, which
		// leaves Canvas as the single row.
		assertEquals(1, results.getResults().size());

		Map<?, ?> columns = g.createTableColumns(type, new HashMap<Object, Object>());
		List<TableColumn> shown = new ArrayList<TableColumn>();
		for (String key : new String[] { "name", "weight", "colorway" })
		{
			shown.add((TableColumn) columns.get(key));
		}
		String table = new TableGenerator().drawTable(results.getResults(), shown, null, false, false, true);
		// The weight 5.5 is drawn right-aligned as 5.50, and the stored value red is drawn
		// left-aligned as its display text Red.
		assertTrue(table.contains(">Canvas</td><td class=\"RPT_TBD\" align=\"right\" nowrap>5.50</td><td class=\"RPT_TBD\" align=\"left\" nowrap>Red</td>"), table);
	}
}
