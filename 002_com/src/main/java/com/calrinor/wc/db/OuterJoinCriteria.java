package com.calrinor.wc.db;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A condition on the optional table of an outer join (its column marked "(+)"): it belongs to the
 * join's ON clause. Several criteria with their values may be given, which are OR'ed.
 */
public class OuterJoinCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;
	private final Map<Criteria, Object> criteria = new LinkedHashMap<Criteria, Object>();

	public OuterJoinCriteria(Criteria c, Object value)
	{
		criteria.put(c, value);
	}

	public OuterJoinCriteria(Map<Criteria, Object> orCriteria)
	{
		criteria.putAll(orCriteria);
	}

	public Map<Criteria, Object> getCriteria()
	{
		return criteria;
	}

	/** The outer-joined table's name. */
	public String getTableName()
	{
		return criteria.isEmpty() ? null : criteria.keySet().iterator().next().getColumn().getTableName();
	}
}
