package com.calrinor.wc.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A SELECT statement built piece by piece: select columns (each also the key of its values in a
 * result row), tables, a WHERE clause written in order (criteria, joins, AND/OR, parentheses),
 * GROUP BY, ORDER BY, plus paging (from/to index), a row limit and facet columns.
 * <p>
 * Joins are written the Oracle way, with "(+)" on the optional side's column; the statement
 * renders them as ANSI LEFT OUTER JOINs, the optional table joined with all its "(+)" conditions
 * (and its {@link OuterJoinCriteria}) in the ON clause.
 */
public class QueryStatement implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;

	/** How an empty column is recognized when searching for "empty". */
	public enum EmptyColumnTestTypes { STRING, NUMERIC }

	protected List<String> selects = new ArrayList<String>();
	protected List<String> selectSql = new ArrayList<String>();
	protected List<String[]> tables = new ArrayList<String[]>();
	protected StringBuilder where = new StringBuilder();
	protected List<Object> bindings = new ArrayList<Object>();
	private int fromBindingCount;
	protected Map<String, StringBuilder> outerOn = new LinkedHashMap<String, StringBuilder>();
	protected Map<String, List<Object>> outerBindings = new LinkedHashMap<String, List<Object>>();
	protected List<String> sorts = new ArrayList<String>();
	protected List<String> groupBys = new ArrayList<String>();
	protected Vector<String> facets = new Vector<String>();
	protected boolean distinct;
	protected boolean returnNoResults;
	protected int fromIndex;
	protected int toIndex;
	protected int queryLimit;

	public Collection<String> getSelects() { return selects; }
	public void clearSelects() { selects.clear(); selectSql.clear(); }
	public void clearSorts() { sorts.clear(); }
	public int getFromIndex() { return fromIndex; }
	public void setFromIndex(int i) { fromIndex = i; }
	public int getToIndex() { return toIndex; }
	public void setToIndex(int i) { toIndex = i; }
	public int getQueryLimit() { return queryLimit; }
	public void setQueryLimit(int limit) { queryLimit = limit; }
	public boolean isReturnNoResults() { return returnNoResults; }
	public void setReturnNoResults(boolean b) { returnNoResults = b; }
	public void setDistinct(boolean b) { distinct = b; }
	public Vector<String> getFacets() { return facets; }
	public void setFacets(Collection<String> f) { facets = new Vector<String>(f); }
	public void addFacet(String column) { facets.add(column); }

	/** The table names (or aliases) of the FROM clause. */
	public Vector<String> getTables()
	{
		Vector<String> l = new Vector<String>();
		for (String[] t : tables)
		{
			l.add(t[1]);
		}
		return l;
	}

	public void appendFromTable(String table)
	{
		appendFromTable(table, null);
	}

	/** A table (or view) under an alias; columns then name the alias. */
	public void appendFromTable(String table, String alias)
	{
		String name = alias != null && alias.length() > 0 ? alias : table;
		for (String[] t : tables)
		{
			if (t[1].equalsIgnoreCase(name))
			{
				return;
			}
		}
		tables.add(new String[] { alias != null && alias.length() > 0 ? table + " " + alias : table, name });
	}

	public void appendFromTable(Class<?> c)
	{
		appendFromTable(c.getSimpleName(), null);
	}

	public void appendFromTable(Class<?> c, String alias)
	{
		appendFromTable(c.getSimpleName(), alias);
	}

	/** A sub-select as a table of the given alias; its bindings come before this statement's. */
	public void appendFromStatement(QueryStatement statement, String alias)
	{
		tables.add(new String[] { "(" + statement.getSqlStatement() + ") " + alias, alias });
		List<Object> sub = statement.getBindings();
		bindings.addAll(fromBindingCount, sub);
		fromBindingCount += sub.size();
	}

	public void appendSelectColumn(QueryColumn column)
	{
		selects.add(column.getKey());
		selectSql.add(column.getSql());
	}

	public void appendSelectColumn(String table, String column)
	{
		appendSelectColumn(new QueryColumn(table, column));
	}

	/** A column with a function applied ("UPPER" gives UPPER(table.column)); none when empty. */
	public void appendSelectColumn(String table, String column, String function)
	{
		QueryColumn c = new QueryColumn(table, column);
		selects.add(c.getKey());
		selectSql.add(function == null || function.length() == 0 ? c.getSql() : function + "(" + c.getSql() + ")");
	}

	/** An expression under an alias; its values are keyed by the alias. */
	public void appendDummyColumn(String expression, String alias)
	{
		selects.add(alias.toUpperCase());
		selectSql.add(expression + " " + alias);
	}

	/** COUNT(column) under an alias. */
	public void appendSelectCount(String column, String alias)
	{
		selects.add(alias.toUpperCase());
		selectSql.add("COUNT(" + column + ") " + alias);
	}

	public void appendGroupBy(String column)
	{
		groupBys.add(column);
	}

	public void appendSortBy(String column)
	{
		sorts.add(column);
	}

	public void appendSortBy(QueryColumn column)
	{
		sorts.add(column.getSql());
	}

	/** "ASC" or "DESC" (empty: ascending). */
	public void appendSortBy(QueryColumn column, String order)
	{
		sorts.add(column.getSql() + (order == null || order.length() == 0 ? "" : " " + order));
	}

	public void appendSortBy(QueryColumn column, boolean caseInsensitive)
	{
		sorts.add(caseInsensitive ? "UPPER(" + column.getSql() + ")" : column.getSql());
	}

	private boolean needsConjunction()
	{
		String w = where.toString().trim().toUpperCase();
		return w.length() > 0 && !(" " + w).endsWith(" AND") && !(" " + w).endsWith(" OR") && !w.endsWith("(");
	}

	public void appendAndIfNeeded()
	{
		if (needsConjunction())
		{
			where.append(" AND ");
		}
	}

	public void appendOrIfNeeded()
	{
		if (needsConjunction())
		{
			where.append(" OR ");
		}
	}

	public void appendAnd() { where.append(" AND "); }
	public void appendOr() { where.append(" OR "); }
	public void appendOpenParen() { appendAndIfNeeded(); where.append("("); }
	public void appendClosedParen() { where.append(")"); }

	/** The condition, its "?" bound to the value given in it. */
	public void appendCriteria(Criteria c)
	{
		appendCriteria(c, "?".equals(c.getValue()) ? null : c.getValue());
	}

	/** The condition, its parameter bound to the value. */
	public void appendCriteria(Criteria c, Object value)
	{
		if (c.getColumn().isOuter())
		{
			outer(c.getColumn().getTableName(), c.getSql(), c.hasValue() ? value : null, c.hasValue());
			return;
		}
		appendAndIfNeeded();
		where.append(c.getSql());
		if (c.hasValue())
		{
			bindings.add(value);
		}
	}

	/** column IN (the values), each bound. */
	public void appendInCriteria(QueryColumn column, Collection<?> values)
	{
		appendAndIfNeeded();
		if (values == null || values.isEmpty())
		{
			where.append("1 = 0");
			return;
		}
		where.append(column.getSql()).append(" IN (");
		int i = 0;
		for (Object v : values)
		{
			where.append(i++ == 0 ? "?" : ", ?");
			bindings.add(v);
		}
		where.append(")");
	}

	/** column IN (the sub-query), the sub-query's parameter values bound in their place. */
	public void appendInCriteria(QueryColumn column, QueryStatement subQuery)
	{
		appendAndIfNeeded();
		where.append(column.getSql()).append(" IN (").append(subQuery.getSqlStatement()).append(")");
		bindings.addAll(subQuery.getBindings());
	}

	/** left = right; a "(+)" side makes its table the optional side of an outer join. */
	public void appendJoin(QueryColumn left, QueryColumn right)
	{
		if (right.isOuter() || left.isOuter())
		{
			QueryColumn o = right.isOuter() ? right : left, other = right.isOuter() ? left : right;
			outer(o.getTableName(), other.getSql() + " = " + o.getSql(), null, false);
			return;
		}
		appendAndIfNeeded();
		where.append(left.getSql()).append(" = ").append(right.getSql());
	}

	public void appendJoin(String table1, String column1, String table2, String column2)
	{
		appendJoin(new QueryColumn(table1, column1), new QueryColumn(table2, column2));
	}

	/** A join whose optional table also has the given {@link OuterJoinCriteria} in its ON clause. */
	public void appendJoin(String table1, String column1, String table2, String column2, Collection<?> outerJoinCriteria)
	{
		appendJoin(table1, column1, table2, column2);
		if (outerJoinCriteria != null)
		{
			for (Object o : outerJoinCriteria)
			{
				OuterJoinCriteria ojc = (OuterJoinCriteria) o;
				StringBuilder cond = new StringBuilder();
				List<Object> values = new ArrayList<Object>();
				for (Map.Entry<Criteria, Object> e : ojc.getCriteria().entrySet())
				{
					cond.append(cond.length() == 0 ? "" : " OR ").append(e.getKey().getSql());
					if (e.getKey().hasValue())
					{
						values.add(e.getValue());
					}
				}
				outer(ojc.getTableName(), "(" + cond + ")", values, true);
			}
		}
	}

	private void outer(String table, String condition, Object value, boolean bind)
	{
		StringBuilder on = outerOn.get(table.toUpperCase());
		if (on == null)
		{
			on = new StringBuilder();
			outerOn.put(table.toUpperCase(), on);
			outerBindings.put(table.toUpperCase(), new ArrayList<Object>());
		}
		on.append(on.length() == 0 ? "" : " AND ").append(condition);
		if (bind)
		{
			if (value instanceof List)
			{
				outerBindings.get(table.toUpperCase()).addAll((List<?>) value);
			}
			else
			{
				outerBindings.get(table.toUpperCase()).add(value);
			}
		}
	}

	/** The parameter values, in their order in the SQL. */
	public List<Object> getBindings()
	{
		List<Object> all = new ArrayList<Object>(bindings.subList(0, fromBindingCount));
		for (String[] t : tables)
		{
			if (outerOn.containsKey(t[1].toUpperCase()))
			{
				all.addAll(outerBindings.get(t[1].toUpperCase()));
			}
		}
		all.addAll(bindings.subList(fromBindingCount, bindings.size()));
		return all;
	}

	/** The SQL, "?" for each parameter. */
	public String getSqlStatement()
	{
		StringBuilder sql = new StringBuilder("SELECT ");
		if (distinct)
		{
			sql.append("DISTINCT ");
		}
		sql.append(selectSql.isEmpty() ? "*" : String.join(", ", selectSql));
		sql.append(" FROM ");
		int n = 0;
		for (String[] t : tables)
		{
			if (!outerOn.containsKey(t[1].toUpperCase()))
			{
				sql.append(n++ == 0 ? "" : " CROSS JOIN ").append(t[0]);
			}
		}
		for (String[] t : tables)
		{
			StringBuilder on = outerOn.get(t[1].toUpperCase());
			if (on != null)
			{
				sql.append(" LEFT OUTER JOIN ").append(t[0]).append(" ON ").append(on);
			}
		}
		String w = where.toString().trim();
		while (w.toUpperCase().endsWith(" AND") || w.toUpperCase().endsWith(" OR") || w.equalsIgnoreCase("AND") || w.equalsIgnoreCase("OR"))
		{
			w = w.substring(0, w.lastIndexOf(' ') < 0 ? 0 : w.lastIndexOf(' ')).trim();
		}
		while (w.toUpperCase().startsWith("AND ") || w.toUpperCase().startsWith("OR "))
		{
			w = w.substring(w.indexOf(' ') + 1).trim();
		}
		if (w.length() > 0)
		{
			sql.append(" WHERE ").append(w);
		}
		if (!groupBys.isEmpty())
		{
			sql.append(" GROUP BY ").append(String.join(", ", groupBys));
		}
		if (!sorts.isEmpty())
		{
			sql.append(" ORDER BY ").append(String.join(", ", sorts));
		}
		return sql.toString();
	}

	@SuppressWarnings("unchecked")
	public QueryStatement clone()
	{
		try
		{
			QueryStatement c = (QueryStatement) super.clone();
			c.selects = new ArrayList<String>(selects);
			c.selectSql = new ArrayList<String>(selectSql);
			c.tables = new ArrayList<String[]>(tables);
			c.where = new StringBuilder(where);
			c.bindings = new ArrayList<Object>(bindings);
			c.outerOn = new LinkedHashMap<String, StringBuilder>();
			for (Map.Entry<String, StringBuilder> e : outerOn.entrySet())
			{
				c.outerOn.put(e.getKey(), new StringBuilder(e.getValue()));
			}
			c.outerBindings = new LinkedHashMap<String, List<Object>>();
			for (Map.Entry<String, List<Object>> e : outerBindings.entrySet())
			{
				c.outerBindings.put(e.getKey(), new ArrayList<Object>(e.getValue()));
			}
			c.sorts = new ArrayList<String>(sorts);
			c.groupBys = new ArrayList<String>(groupBys);
			c.facets = new Vector<String>(facets);
			return c;
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String toString()
	{
		return getSqlStatement() + " " + getBindings();
	}
}
