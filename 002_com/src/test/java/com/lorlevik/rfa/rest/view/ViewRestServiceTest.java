package com.lorlevik.rfa.rest.view;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.calrinor.wc.StandInServer;
import com.lorlevik.rfa.rest.RFARestServer;

class ViewRestServiceTest
{
	static Server server;

	@BeforeAll
	static void start() throws Exception
	{
		StandInServer.start(StandInServer.DATA);
		System.setProperty("wt.session.user", "alice");
		server = RFARestServer.start(0);
	}

	@AfterAll
	static void stop() throws Exception
	{
		server.stop();
		System.clearProperty("wt.session.user");
	}

	static String[] get(String query) throws Exception
	{
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RFARestServer.getPort(server) + "/rfa/views?" + query).openConnection();
		int status = c.getResponseCode();
		try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
		{
			return new String[] { String.valueOf(status), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8) };
		}
	}

	@Test
	void listsTheViewsAndTheDefault() throws Exception
	{
		String[] r = get("typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_MATERIAL");
		assertEquals("200", r[0]);
		// the type's own view first, then those of alice and of her group; not the other group's
		assertTrue(r[1].indexOf("\"COLUMNLIST.IDA2A2\":951") < r[1].indexOf("\"COLUMNLIST.IDA2A2\":953"), r[1]);
		assertTrue(r[1].contains("\"objectRef\":\"OR:com.calrinor.wc.report.ColumnList:952\""), r[1]);
		assertFalse(r[1].contains("ColumnList:954"), r[1]);
		// the group default wins over the administrator's
		assertTrue(r[1].contains("\"defaultViewId\":\"OR:com.calrinor.wc.report.ColumnList:953\""), r[1]);
		// a sub type without views of its own finds the default on its parent
		r = get("typeId=com.calrinor.wc.material.LCSMaterial%24Fabric&activity=FIND_MATERIAL");
		assertEquals("{\"defaultViewId\":\"OR:com.calrinor.wc.report.ColumnList:953\",\"items\":[]}", r[1]);
		// a complex search with the sub type answers the default kept for that sub type
		r = get("typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_ADVANCED_MATERIAL&complexSearchTypes=Material%7Ccom.calrinor.wc.material.LCSMaterial%24Fabric");
		assertTrue(r[1].contains("\"defaultViewId\":\"OR:com.calrinor.wc.report.ColumnList:956\""), r[0] + r[1]);
	}

	@Test
	void viewAdministratorsSeeTheViewsOfEveryGroup() throws Exception
	{
		System.setProperty("wt.session.user", "bob");
		try
		{
			String r = get("typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_MATERIAL")[1];
			assertTrue(r.contains("ColumnList:953") && r.contains("ColumnList:954"), r);
			assertFalse(r.contains("\"COLUMNLIST.IDA2A2\":952"), r);
		}
		finally
		{
			System.setProperty("wt.session.user", "alice");
		}
	}

	@Test
	void unknownTypeEmptyActivityAndErrors() throws Exception
	{
		assertArrayEquals(new String[] { "200", "" }, get("typeId=com.nothing.Such&activity=FIND_MATERIAL"));
		assertArrayEquals(new String[] { "200", "" }, get("typeId=com.calrinor.wc.material.LCSMaterial&activity="));
		// a complex search type without "label|type" fails, answered as an error
		String[] r = get("typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_ADVANCED_MATERIAL&complexSearchTypes=Material");
		assertEquals("500", r[0]);
		assertTrue(r[1].contains("Problem retrieving views"), r[1]);
	}

	/** A complex search type that does not resolve leaves the views answered. */
	@Test
	void complexSearchWithATypeThatDoesNotResolve() throws Exception
	{
		String[] r = get("typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_ADVANCED_MATERIAL&complexSearchTypes=Material%7Ccom.calrinor.wc.material.LCSMaterial%24Knit");
		assertEquals("200", r[0]);
		assertTrue(r[1].contains("\"COLUMNLIST.IDA2A2\":956"), r[1]);
	}
}
