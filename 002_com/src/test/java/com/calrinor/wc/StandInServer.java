package com.calrinor.wc;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;

import com.calrinor.wc.flextype.FlexTypeCache;

import wt.fc.ObjectStore;
import wt.introspection.WTIntrospector;
import wt.pds.StandInDatabase;

/**
 * Test set-up: the stand-in server on a fresh in-memory H2 database (schema from the 002
 * resources) under a temporary product home, loaded with a data script of the test resources.
 */
public final class StandInServer
{
	private static int count;

	private StandInServer()
	{
	}

	public static Path start(String dataScript) throws Exception
	{
		return start(dataScript, "");
	}

	/** With the given text as the product home's codebase/wt.properties. */
	public static Path start(String dataScript, String wtProperties) throws Exception
	{
		Path home = Files.createTempDirectory("wchome");
		Files.createDirectories(home.resolve("codebase"));
		Files.write(home.resolve("codebase/wt.properties"), wtProperties.getBytes(StandardCharsets.UTF_8));
		System.setProperty("wt.home", home.toString());
		System.setProperty("wt.pds.url", "jdbc:h2:mem:wc" + (++count) + ";DB_CLOSE_DELAY=-1");
		StandInDatabase.close();
		Connection c = StandInDatabase.getConnection();
		try (Reader r = new InputStreamReader(StandInServer.class.getResourceAsStream(dataScript), StandardCharsets.UTF_8))
		{
			RunScript.execute(c, r);
		}
		ObjectStore.get().clearTableCache();
		WTIntrospector.clear();
		FlexTypeCache.clear();
		return home;
	}

	/** The first column of the first row of the query. */
	public static Object value(String sql) throws Exception
	{
		try (Statement st = StandInDatabase.getConnection().createStatement(); ResultSet rs = st.executeQuery(sql))
		{
			return rs.next() ? rs.getObject(1) : null;
		}
	}
}
