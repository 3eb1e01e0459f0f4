package com.calrinor.wc.db;

import java.io.Serializable;

import wt.introspection.TableInfo;

/**
 * A column of a table (or of a table alias): given by table and column name, or by persisted
 * class and attribute path ("iterationInfo.branchId"), whose column name is the class table's.
 * A trailing "(+)" marks the column's table as the optional (outer) side of a join.
 */
public class QueryColumn implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final String tableName;
	private final String columnName;
	private final boolean outer;

	public QueryColumn(String tableName, String columnName)
	{
		boolean o = columnName.endsWith("(+)");
		this.tableName = tableName;
		this.columnName = o ? columnName.substring(0, columnName.length() - 3) : columnName;
		this.outer = o;
	}

	public QueryColumn(Class<?> c, String attributePath)
	{
		this(c.getSimpleName(), c, attributePath);
	}

	/** The class's column under a table alias. */
	public QueryColumn(String tableAlias, Class<?> c, String attributePath)
	{
		boolean o = attributePath.endsWith("(+)");
		String path = o ? attributePath.substring(0, attributePath.length() - 3) : attributePath;
		this.tableName = tableAlias;
		this.columnName = TableInfo.columnNameOf(path);
		this.outer = o;
	}

	public String getTableName() { return tableName; }
	public String getColumnName() { return columnName; }
	public boolean isOuter() { return outer; }

	/** "table.column" */
	public String getSql()
	{
		return (tableName == null || tableName.length() == 0) ? columnName : tableName + "." + columnName;
	}

	/** The key of the column's values in a result row, "TABLE.COLUMN". */
	public String getKey()
	{
		return getSql().toUpperCase();
	}

	public String toString()
	{
		return getSql();
	}
}
