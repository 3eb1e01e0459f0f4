package com.calrinor.wc.flextype;

import java.util.HashMap;
import java.util.Map;

/**
 * The scope definitions by name, read with the types by {@link FlexTypeCache}.
 */
public class FlexTypeScopeDefinitionFactory
{
	static final Map<String, FlexTypeScopeDefinition> definitions = new HashMap<String, FlexTypeScopeDefinition>();

	public static FlexTypeScopeDefinition getDefinition(String name)
	{
		FlexTypeCache.load();
		return name == null ? null : definitions.get(name);
	}

	/** The named definition; for a type without one, a single-scope definition of its class. */
	static FlexTypeScopeDefinition getDefinition(String name, String typeClass)
	{
		FlexTypeScopeDefinition d = getDefinition(name);
		if (d == null)
		{
			d = new FlexTypeScopeDefinition(typeClass);
			FlexTypeScopeDefinition.Entry e = new FlexTypeScopeDefinition.Entry();
			e.className = typeClass;
			e.tableName = typeClass == null ? null : typeClass.substring(typeClass.lastIndexOf('.') + 1).toUpperCase();
			d.entries.add(e);
		}
		return d;
	}
}
