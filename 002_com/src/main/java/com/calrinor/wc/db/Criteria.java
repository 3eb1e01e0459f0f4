package com.calrinor.wc.db;

import java.io.Serializable;

/**
 * A condition on a column: column, operator and value. A value of "?" is bound when the
 * condition is appended; any other (non-empty) value is bound as given, so no value is written
 * into the SQL. Operators without a value ("IS NULL", "IS NOT NULL") take an empty value.
 */
public class Criteria implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final QueryColumn column;
	private final String value;
	private final String operator;

	public Criteria(String tableName, String columnName, String value, String operator)
	{
		this(new QueryColumn(tableName, columnName), value, operator);
	}

	public Criteria(QueryColumn column, String value, String operator)
	{
		this.column = column;
		this.value = value;
		this.operator = operator;
	}

	public QueryColumn getColumn() { return column; }
	public String getValue() { return value; }
	public String getOperator() { return operator; }

	/** True when the value is a parameter (either "?" or a given value). */
	public boolean hasValue()
	{
		return value != null && value.length() > 0;
	}

	/**
	 * "table.column op ?" (or "table.column op" without value). A LIKE has no escape character, as
	 * in the production database (the embedded one would take "\" as one), so that type id paths
	 * such as "\12\15%" match.
	 */
	public String getSql()
	{
		return column.getSql() + " " + operator + (hasValue() ? " ?" : "") + (operator.toUpperCase().endsWith("LIKE") ? " ESCAPE ''" : "");
	}

	public String toString()
	{
		return column.getSql() + " " + operator + (hasValue() ? " " + value : "");
	}
}
