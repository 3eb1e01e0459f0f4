package com.calrinor.wc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import com.calrinor.wc.flextype.FlexTypeCache;

import wt.fc.ObjectStore;
import wt.introspection.WTIntrospector;
import wt.pds.StandInDatabase;

/**
 * Test set-up: the stand-in server on a fresh in-memory H2 database (schema from the 002
 * resources) under a temporary product home, loaded with a data script of the test resources or
 * with the stand-in server's data set, {@link #DATA}.
 */
public final class StandInServer
{
	/** The stand-in server's data set (the tests run in the module's folder). */
	public static final String DATA = "../stubs/data/server-data.sql";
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
		System.setProperty("wt.pds.load", dataScript);
		ObjectStore.get().clearTableCache();
		StandInDatabase.close();
		StandInDatabase.getConnection();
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
