package com.calrinor.wc.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import wt.fc.ObjectStore;
import wt.util.WTException;

/**
 * A unit of direct SQL work on the database: prepare, run updates, commit, clean up.
 */
public class Query
{
	private Connection connection;
	private boolean autoCommit;

	/** Takes the connection and starts a transaction on it. */
	public void prepareForQuery() throws WTException
	{
		try
		{
			connection = ObjectStore.get().connection();
			autoCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}

	/** Runs an UPDATE/DELETE/INSERT statement; the number of rows changed. */
	public int runUpdate(String sql) throws WTException
	{
		if (connection == null)
		{
			throw new WTException("Query not prepared");
		}
		try (Statement st = connection.createStatement())
		{
			return st.executeUpdate(sql);
		}
		catch (SQLException e)
		{
			throw new WTException(e, "Error running " + sql);
		}
	}

	public void commit() throws WTException
	{
		try
		{
			connection.commit();
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}

	/** Rolls back what was not committed and gives the connection back. */
	public void cleanUpQuery()
	{
		if (connection == null)
		{
			return;
		}
		try
		{
			connection.rollback();
			connection.setAutoCommit(autoCommit);
		}
		catch (SQLException e)
		{
			// nothing more to undo
		}
		connection = null;
	}
}
