package com.calrinor.wc.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import com.calrinor.wc.util.FormatHelper;

/**
 * A {@link QueryStatement} run as a JDBC prepared statement: every value is a parameter.
 */
public class PreparedQueryStatement extends QueryStatement
{
	private static final long serialVersionUID = 1L;

	/** Binds the parameter values, in order, to the prepared statement of {@link #getSqlStatement()}. */
	public void setStatementBindings(PreparedStatement ps) throws SQLException
	{
		List<Object> values = getBindings();
		for (int i = 0; i < values.size(); i++)
		{
			Object v = values.get(i);
			if (v instanceof Date && !(v instanceof java.sql.Timestamp))
			{
				v = new java.sql.Timestamp(((Date) v).getTime());
			}
			ps.setObject(i + 1, v);
		}
	}

	/** Only the latest iteration of the class's rows. */
	public void addLatestIterationClause(Class<?> c)
	{
		appendCriteria(new Criteria(new QueryColumn(c, "iterationInfo.latest"), "1", "="));
	}

	public void addPossibleSearchCriteria(QueryColumn column, String value)
	{
		addPossibleSearchCriteria(column, value, true);
	}

	/**
	 * A condition on the column for a search value, when it has content: with "*" or "%" in it a
	 * LIKE ("*" standing for "%"), else equality; ignoring case when ignoreCase is true.
	 */
	public void addPossibleSearchCriteria(QueryColumn column, String value, boolean ignoreCase)
	{
		addPossibleSearchCriteria(column, value, ignoreCase, null);
	}

	public void addPossibleSearchCriteria(String table, String column, String value)
	{
		addPossibleSearchCriteria(new QueryColumn(table, column), value, true, null);
	}

	public void addPossibleSearchCriteria(String table, String column, String value, boolean ignoreCase)
	{
		addPossibleSearchCriteria(new QueryColumn(table, column), value, ignoreCase, null);
	}

	/** With orEmpty, rows whose column is empty (NULL) also match. */
	public void addPossibleSearchCriteria(String table, String column, String value, boolean ignoreCase, boolean orEmpty)
	{
		addPossibleSearchCriteria(new QueryColumn(table, column), value, ignoreCase, orEmpty ? EmptyColumnTestTypes.STRING : null);
	}

	/** Rows whose column is empty by the test (NUMERIC: NULL or 0) also match. */
	public void addPossibleSearchCriteria(String table, String column, String value, boolean ignoreCase, EmptyColumnTestTypes emptyTest)
	{
		addPossibleSearchCriteria(new QueryColumn(table, column), value, ignoreCase, emptyTest);
	}

	private void addPossibleSearchCriteria(QueryColumn column, String value, boolean ignoreCase, EmptyColumnTestTypes emptyTest)
	{
		if (!FormatHelper.hasContent(value))
		{
			return;
		}
		String v = value.replace('*', '%');
		boolean like = v.indexOf('%') >= 0;
		String col = column.getSql();
		appendAndIfNeeded();
		if (emptyTest != null)
		{
			where.append("(");
		}
		if (ignoreCase && !(emptyTest == EmptyColumnTestTypes.NUMERIC))
		{
			where.append("UPPER(").append(col).append(like ? ") LIKE UPPER(?)" : ") = UPPER(?)");
		}
		else
		{
			where.append(col).append(like ? " LIKE ?" : " = ?");
		}
		bindings.add(v);
		if (emptyTest == EmptyColumnTestTypes.NUMERIC)
		{
			where.append(" OR ").append(col).append(" IS NULL OR ").append(col).append(" = 0)");
		}
		else if (emptyTest != null)
		{
			where.append(" OR ").append(col).append(" IS NULL)");
		}
	}

	public PreparedQueryStatement clone()
	{
		return (PreparedQueryStatement) super.clone();
	}
}
