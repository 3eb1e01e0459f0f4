/*
 * Runs QueryTask against a new database holding five materials and two masters. Checks paging, the
 * total count, facet counts, the query limit, the no-results switch and the "(+)" outer-join
 * marker.
 */
package com.calrinor.wc.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.calrinor.wc.util.OutOfQueryLimitException;

import wt.pds.StandInDatabase;

class QueryTaskTest
{
	Connection c;

	@BeforeEach
	void start() throws Exception
	{
		StandInServer.start("/db/material-data.sql");
		c = StandInDatabase.getConnection();
		try (Statement st = c.createStatement())
		{
			// The rows get names m1 to m5 with colors red, blue, red, red and blank; m1 and m2
			// point to masters 10 and 11, and the rest point to 99, which has no master row.
			String[] colors = { "red", "blue", "red", "red", "" };
			for (int i = 0; i < colors.length; i++)
			{
				st.executeUpdate("INSERT INTO LCSMATERIAL (IDA2A2, NAME, COLORWAY, IDA3MASTERREFERENCE) VALUES (" + (i + 1) + ", 'm" + (i + 1) + "', '" + colors[i] + "', " + (i < 2 ? 10 + i : 99) + ")");
			}
			st.executeUpdate("INSERT INTO LCSMATERIALMASTER (IDA2A2, NAME) VALUES (10, 'first'), (11, 'second')");
		}
	}

	PreparedQueryStatement materials()
	{
		PreparedQueryStatement s = new PreparedQueryStatement();
		s.appendFromTable("LCSMaterial");
		s.appendSelectColumn("LCSMaterial", "name");
		s.appendSelectColumn("LCSMaterial", "colorway");
		// Sorting by name makes the page positions predictable.
		s.appendSortBy(new QueryColumn("LCSMaterial", "name"));
		return s;
	}

	@Test
	void pagesLimitsAndFacets() throws Exception
	{
		PreparedQueryStatement s = materials();
		s.setFromIndex(2);
		// The page runs from the second row to the third, both included, so it holds m2 and m3,
		// while the total found stays 5.
		s.setToIndex(3);
		s.addFacet("LCSMATERIAL.COLORWAY");
		SearchResults r = new QueryTask(c, s).runQuery();
		assertEquals(5, r.getResultsFound());
		// The two lookups spell the same column in different letter case, and both must find the
		// value.
		assertEquals(Arrays.asList("m2", "m3"), Arrays.asList(((FlexObject) r.getResults().get(0)).getString("LCSMaterial.name"), ((FlexObject) r.getResults().get(1)).getString("LCSMATERIAL.NAME")));
		Map<String, Integer> colors = r.getFacetMap().get("LCSMATERIAL.COLORWAY");
		assertEquals(3, colors.get("red"));
		assertEquals(1, colors.get("blue"));
		// The facet counts cover all five matches, not only the two-row page: red has 3 and blue
		// has 1, and the blank color is not counted.
		assertEquals(2, colors.size(), "blank values are not counted");

		PreparedQueryStatement limited = materials();
		// The limit of 4 is below the 5 matching rows, so running the query throws.
		limited.setQueryLimit(4);
		assertThrows(OutOfQueryLimitException.class, () -> new QueryTask(c, limited).runQuery());

		PreparedQueryStatement none = materials();
		none.setReturnNoResults(true);
		assertEquals(0, new QueryTask(c, none).runQuery().getResults().size());
	}

	@Test
	void plainStatementCountsFacets() throws Exception
	{
		QueryStatement s = new QueryStatement();
		s.appendFromTable("LCSMaterial");
		s.appendSelectColumn("LCSMaterial", "name");
		s.addFacet("LCSMATERIAL.COLORWAY");
		assertEquals(3, new QueryTask(c, s).runQuery().getFacetMap().get("LCSMATERIAL.COLORWAY").get("red"));
	}

	@Test
	void outerJoinMarkerKeepsRowsWithoutPartner() throws Exception
	{
		PreparedQueryStatement s = materials();
		s.appendFromTable("LCSMaterialMaster", "MASTER");
		s.appendSelectColumn("MASTER", "name");
		// The "(+)" on the master side keeps materials that have no master: the red ones are m1
		// (master 10) and m3 and m4 (master 99).
		s.appendJoin("LCSMaterial", "idA3masterReference", "MASTER", "idA2A2(+)");
		s.appendCriteria(new Criteria("LCSMaterial", "colorway", "?", "="), "red");
		SearchResults r = new QueryTask(c, s).runQuery();
		assertEquals(3, r.getResultsFound(), s.getSqlStatement());
		assertEquals("first", ((FlexObject) r.getResults().get(0)).getString("MASTER.NAME"));
		// Sorted by name, m1 comes first with its master name, and m3 follows with an empty string
		// because it has no partner.
		assertEquals("", ((FlexObject) r.getResults().get(1)).getString("MASTER.NAME"));

		PreparedQueryStatement inner = materials();
		inner.appendFromTable("LCSMaterialMaster", "MASTER");
		inner.appendJoin("LCSMaterial", "idA3masterReference", "MASTER", "idA2A2");
		// Without the marker, the join drops the materials that point to master 99, leaving m1 and
		// m2.
		assertEquals(2, new QueryTask(c, inner).runQuery().getResultsFound());
	}
}
