package com.lorlevik.core.lwc.common.view;

import java.util.Locale;

/**
 * Reading properties of definitions.
 */
public class PropertyHolderHelper
{
	public static String getDisplayName(PropertyHolder holder, Locale locale)
	{
		String v = getPropertyValue(holder, locale, "displayName");
		return v != null ? v : holder.getName();
	}

	/** The property's value in the locale; null when the holder has no such property. */
	public static String getPropertyValue(PropertyHolder holder, Locale locale, String name)
	{
		PropertyValueReadView p = holder.getPropertyValueByName(name);
		return p == null ? null : p.getValueAsString(locale, true);
	}
}
