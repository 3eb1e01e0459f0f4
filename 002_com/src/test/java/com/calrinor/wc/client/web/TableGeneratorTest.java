/*
 * Checks the HTML that TableGenerator draws for one hand-built result row under columns of several
 * formats. Also checks how TemplateFilterHelper turns a template filter into search parameters.
 */
package com.calrinor.wc.client.web;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.db.Criteria;
import com.calrinor.wc.db.FlexObject;
import com.calrinor.wc.report.FiltersList;

class TableGeneratorTest
{
	/**
	 * Marks the column as displayed and uses the one row key as its header, its table index and
	 * the cell's value source.
	 */
	static TableColumn column(TableColumn c, String index, String format)
	{
		c.setDisplayed(true);
		c.setHeaderLabel(index);
		c.setTableIndex(index);
		c.setFormat(format);
		return c;
	}

	@Test
	void drawsResultRowsInTheColumnsFormats() throws Exception
	{
		// The server data set is needed so that the user column can turn creator id 902 into a
		// display name.
		StandInServer.start(StandInServer.DATA);
		FlexObject row = new FlexObject();
		row.put("LCSMATERIAL.NAME", "Denim <blue>");
		row.put("LCSMATERIAL.WEIGHT", "2.5");
		row.put("LCSMATERIAL.ACTIVE", "1");
		row.put("LCSMATERIAL.IDA2A2", "42");
		row.put("LCSMATERIAL.IDA3CREATOR", "902");
		TableColumn name = column(new TableColumn(), "LCSMATERIAL.NAME", null);
		name.setLinkMethod("viewObject");
		name.setLinkMethodPrefix("OR:com.calrinor.wc.material.LCSMaterial:");
		// The link target is the prefix followed by this row's IDA2A2 value (42); in the HTML the
		// colons are written as \x3A.
		name.setLinkTableIndex("LCSMATERIAL.IDA2A2");
		TableColumn weight = column(new TableColumn(), "LCSMATERIAL.WEIGHT", "FLOAT_FORMAT");
		// A precision of 3 turns the stored 2.5 into 2.500.
		weight.setDecimalPrecision(3);
		TableColumn hidden = column(new TableColumn(), "LCSMATERIAL.IDA2A2", null);
		// The hidden column's value feeds the link but must never be drawn as a cell of its own.
		hidden.setDisplayed(false);
		List<TableColumn> columns = Arrays.asList(name, weight, column(new TableColumn(), "LCSMATERIAL.ACTIVE", "BOOLEAN_FORMAT"),
				column(new UserTableColumn(), "LCSMATERIAL.IDA3CREATOR", null), hidden);

		TableGenerator tg = new TableGenerator();
		String html = tg.drawTable(Arrays.asList(row), columns, "Materials", true, true, true);
		String id = tg.getTableId();
		assertTrue(html.contains("<table id=\"TBLT" + id + "\""), html);
		assertTrue(html.contains("<a href=\"javascript:viewObject('OR\\x3Acom.calrinor.wc.material.LCSMaterial\\x3A42')\">Denim &lt;blue&gt;</a>"), html);
		assertTrue(html.contains(">2.500</td>"), html);
		// The stored "1" of the boolean column is drawn as Yes.
		assertTrue(html.contains(">Yes</td>"), html);
		assertTrue(html.contains(">Alice Example</td>"), html);
		assertFalse(html.contains(">42</td>"), html);
		// every table drawn gets an id of its own
		tg.drawTable(Arrays.asList(row), columns, null, false, false, false);
		assertNotEquals(id, tg.getTableId());
	}

	@Test
	void templateFilterBecomesSearchParameters()
	{
		FiltersList filter = new FiltersList(FiltersList.TEMPLATE_FILTER_TYPE);
		// The range value joins 5 and 10 with the range delimiter, and it becomes separate From
		// and To parameters.
		filter.addCriteria(new Criteria("LCSPRODUCT", "weight", "5" + FiltersList.RANGE_DELIM + "10", "="));
		filter.addCriteria(new Criteria("LCSPRODUCT", "name", "Shirt", "="));
		Map<String, String> criteria = new HashMap<String, String>();
		criteria.put("LCSPRODUCT_name", "Pants");
		criteria.put("seasonId", "7");
		// Filter values win over the given criteria for the same key (Shirt over Pants), other
		// keys such as seasonId carry over, and the given map itself stays unchanged.
		Map<String, String> params = TemplateFilterHelper.getTemplateFilterParameters(filter, criteria);
		assertEquals("5", params.get("LCSPRODUCT_weightFrom"));
		assertEquals("10", params.get("LCSPRODUCT_weightTo"));
		assertEquals("Shirt", params.get("LCSPRODUCT_name"));
		assertEquals("7", params.get("seasonId"));
		assertEquals("Pants", criteria.get("LCSPRODUCT_name"));
	}
}
