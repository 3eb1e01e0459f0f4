package com.calrinor.wc.flextype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The scopes and levels of the objects of one root type: which persisted class and table each
 * scope and level is (rows of table FLEXTYPESCOPE with the definition's name). A type without
 * rows has one unnamed scope and level: its own class and the table named as the class.
 */
public class FlexTypeScopeDefinition implements Serializable
{
	private static final long serialVersionUID = 1L;

	static class Entry implements Serializable
	{
		private static final long serialVersionUID = 1L;
		String scope;
		String level;
		String tableName;
		String className;
	}

	final String name;
	final List<Entry> entries = new ArrayList<Entry>();

	FlexTypeScopeDefinition(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	private Entry find(String scope, String level)
	{
		for (Entry e : entries)
		{
			if (eq(e.scope, scope) && eq(e.level, level))
			{
				return e;
			}
		}
		for (Entry e : entries)
		{
			if (eq(e.scope, scope) && (level == null || e.level == null))
			{
				return e;
			}
		}
		return entries.isEmpty() ? null : entries.get(0);
	}

	private Entry find(Object typed)
	{
		if (typed == null || typed instanceof FlexType)
		{
			return null;
		}
		for (Entry e : entries)
		{
			if (typed.getClass().getName().equals(e.className))
			{
				return e;
			}
		}
		return entries.isEmpty() ? null : entries.get(0);
	}

	private static boolean eq(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** The scope the object is at (its class's scope). */
	public String getScopeUsed(FlexTyped typed)
	{
		Entry e = find(typed);
		return e == null ? null : e.scope;
	}

	public String getLevelUsed(FlexTyped typed)
	{
		Entry e = find(typed);
		return e == null ? null : e.level;
	}

	/** The table of the scope and level (the object given decides when it is a flex-typed object). */
	public String getTableName(String scope, String level, Object typedOrType)
	{
		Entry e = find(typedOrType);
		if (e == null)
		{
			e = find(scope, level);
		}
		return e == null ? null : e.tableName;
	}

	/** The persisted class of the scope and level; null when it is unknown. */
	public Class<?> getClass(String scope, String level, Object typedOrType)
	{
		Entry e = find(typedOrType);
		if (e == null)
		{
			e = find(scope, level);
		}
		try
		{
			return e == null || e.className == null ? null : Class.forName(e.className);
		}
		catch (ClassNotFoundException x)
		{
			return null;
		}
	}

	/** The scope of the persisted class. */
	public String getScope(String className)
	{
		for (Entry e : entries)
		{
			if (className != null && className.equals(e.className))
			{
				return e.scope;
			}
		}
		return null;
	}

	/** The level of the persisted class. */
	public String getLevel(String className)
	{
		for (Entry e : entries)
		{
			if (className != null && className.equals(e.className))
			{
				return e.level;
			}
		}
		return null;
	}

	/** The levels, primary first. */
	public Collection<String> getLevels()
	{
		List<String> l = new ArrayList<String>();
		for (Entry e : entries)
		{
			if (e.level != null && !l.contains(e.level))
			{
				l.add(e.level);
			}
		}
		return l;
	}

	public boolean isPrimaryLevel(String level)
	{
		Collection<String> l = getLevels();
		return l.isEmpty() ? level == null : l.iterator().next().equals(level);
	}

	/** An attribute of no level in a definition of several levels is at every level. */
	public boolean isAttributeMultiLevel(FlexTypeAttribute att)
	{
		return att.getAttObjectLevel() == null && getLevels().size() > 1;
	}
}
