/*
 * An entry of a dynamic enumeration, identified by its name, that holds text properties per locale
 * in insertion order.
 */
package com.lorlevik.core.lwc.common.dynamicEnum;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An entry of a dynamic enumeration: its name and its localized properties (displayName,
 * description, tooltip, ...).
 */
public class EnumerationEntryInfo
{
	private final String name;
	private final Map<String, Map<Locale, String>> properties = new LinkedHashMap<String, Map<Locale, String>>();

	public EnumerationEntryInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setLocalizableProperty(String property, Locale locale, String value)
	{
		// A property's locale map is made when its first value is set; setting the same property
		// and locale again replaces the value.
		properties.computeIfAbsent(property, k -> new LinkedHashMap<Locale, String>()).put(locale, value);
	}

	public String getLocalizableProperty(String property, Locale locale)
	{
		Map<Locale, String> m = properties.get(property);
		return m == null ? null : m.get(locale);
	}

	public String toString()
	{
		return name + properties;
	}

	/**
	 * Equality and hash use only the name, so two entries with the same name but different
	 * properties count as equal in a set.
	 */
	public boolean equals(Object o)
	{
		return o instanceof EnumerationEntryInfo && ((EnumerationEntryInfo) o).name.equals(name);
	}

	public int hashCode()
	{
		return name.hashCode();
	}
}
