package com.calrinor.wc.db;

import java.util.HashMap;
import java.util.Map;

/**
 * One result row (or a row of input data): values by key, e.g. "LCSPRODUCT.IDA2A2". Keys are
 * matched ignoring case (they are kept in upper case).
 */
public class FlexObject extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;

	private static Object up(Object key)
	{
		return key instanceof String ? ((String) key).toUpperCase() : key;
	}

	public Object put(String key, Object value)
	{
		return super.put((String) up(key), value);
	}

	public void putAll(Map<? extends String, ? extends Object> m)
	{
		for (Map.Entry<? extends String, ? extends Object> e : m.entrySet())
		{
			put(e.getKey(), e.getValue());
		}
	}

	public Object get(Object key)
	{
		return super.get(up(key));
	}

	public boolean containsKey(Object key)
	{
		return super.containsKey(up(key));
	}

	public Object remove(Object key)
	{
		return super.remove(up(key));
	}

	/** The value as text; null when there is none. */
	public String getString(String key)
	{
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	/** The value as text ("" when there is none). */
	public String getData(String key)
	{
		Object v = get(key);
		return v == null ? "" : v.toString();
	}

	/** True for "true", "1" or "yes" (any case). */
	public boolean getBoolean(String key)
	{
		String v = getString(key);
		return v != null && ("true".equalsIgnoreCase(v.trim()) || "1".equals(v.trim()) || "yes".equalsIgnoreCase(v.trim()));
	}
}
