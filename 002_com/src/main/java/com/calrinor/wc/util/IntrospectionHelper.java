package com.calrinor.wc.util;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import wt.fc.ObjectStore;
import wt.introspection.WTIntrospector;
import wt.util.WTException;

/**
 * Where a persisted class keeps an attribute: the column of its attribute path in the class's
 * table, and how wide that column is.
 */
public class IntrospectionHelper
{
	/** The column of the attribute path (e.g. "state.state" gives "statestate"). */
	public static String getColumn(Class<?> c, String path) throws WTException
	{
		return WTIntrospector.getClassInfo(c).getDatabaseInfo().getBaseTableInfo().getColumnDescriptor(path).getColumnName();
	}

	/** The column of the attribute path in the table of the class named. */
	public static String getColumn(String className, String path) throws WTException
	{
		return WTIntrospector.getClassInfo(className).getDatabaseInfo().getBaseTableInfo().getColumnDescriptor(path).getColumnName();
	}

	/** The width (characters) of the attribute path's column; 0 when the database gives none. */
	public static int getColumnWidth(Class<?> c, String path) throws WTException
	{
		String table = WTIntrospector.getClassInfo(c).getDatabaseInfo().getBaseTableInfo().getTablename();
		String column = getColumn(c, path);
		try
		{
			DatabaseMetaData md = ObjectStore.get().connection().getMetaData();
			for (String t : new String[] { table, table.toUpperCase() })
			{
				for (String col : new String[] { column, column.toUpperCase() })
				{
					try (ResultSet rs = md.getColumns(null, null, t, col))
					{
						if (rs.next())
						{
							return rs.getInt("COLUMN_SIZE");
						}
					}
				}
			}
			return 0;
		}
		catch (SQLException e)
		{
			throw new WTException(e);
		}
	}
}
